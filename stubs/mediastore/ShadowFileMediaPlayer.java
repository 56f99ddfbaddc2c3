/*
 * Stand-in for the device's media player reading files (MediaPlayer), which Robolectric plays only
 * when a test registered the file's length. A Robolectric shadow, compiled for tests only and
 * turned on by src/test/resources/robolectric.properties ("shadows="): a file path is played with
 * its length as ffprobe reads it (see ShadowFfprobeRetriever); Robolectric's player does the rest.
 */
package mediastore;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

@Implements(MediaPlayer.class)
public class ShadowFileMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        final DataSource source = DataSource.toDataSource(path);
        if (getMediaInfo(source) == null && new File(path).isFile()) {
            final String duration = ShadowFfprobeRetriever.probe(path).get(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                addMediaInfo(source, new MediaInfo(Integer.parseInt(duration), 0));
            }
        }
        super.setDataSource(path);
    }
}
