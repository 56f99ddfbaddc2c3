/*
 * Builds ffmpeg argument lists, without the program name, for silencing, mixing or replacing a
 * video's audio, for concatenating clips or audio, and for transcoding. Each builder starts from
 * an empty CommandLine. When hasTrim accepts an input's range, it adds -ss/-to before that input's
 * -i. Inputs, filters, maps and encoder options follow, and every list ends with -y and the output
 * path. writeConcatList writes the list file that buildConcatDemuxerCommand reads, while
 * analyzeConcat, sameSize and findLargestAspectClip decide how buildConcatVideoCommand joins
 * clips.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class FfmpegCommands {

    /**
     * Copies the video stream and pairs it with silence generated by aevalsrc=0 from the lavfi
     * device. That silence has no end, so -shortest stops the output where the video ends.
     */
    public static CommandLine buildSilentAudioCommand(String videoPath, final TimeRange timeRange, String output){
        final CommandLine commandLine = new CommandLine();
        // Placed before the first -i, so -ss/-to act as input options that trim only the video;
        // for example, 65400 to 125000 ms becomes -ss 01:05.4 -to 02:05.0.
        if(hasTrim(timeRange)){
            commandLine.addArg("-ss")
                    .addArg(formatTimestamp(timeRange.startMs))
                    .addArg("-to")
                    .addArg(formatTimestamp(timeRange.endMs));
        }

        commandLine.addArg("-i")
                .addArg(videoPath)
                .addArg("-f")
                .addArg("lavfi")
                .addArg("-i")
                .addArg("aevalsrc=0")
                .addArg("-c:v")
                .addArg("copy")
                .addArg("-shortest")
                .addArg("-y")
                .addArg(output);
        return commandLine;
    }

    /**
     * Mixes the video's own audio with a second audio file, each scaled by its volume. amix uses
     * duration=first, so the mix is as long as the video's audio. The video is copied, and only
     * its first video stream is mapped.
     */
    public static CommandLine buildMixAudioCommand(final String videoPath,
                                                   final String audioPath,
                                                   final TimeRange timeRange,
                                                   final float videoVolume,
                                                   final float audioVolume,
                                                   boolean keepVideoDuration,
                                                   final String output){
        final CommandLine commandLine = new CommandLine();
        if(hasTrim(timeRange)){
            commandLine.addArg("-ss")
                    .addArg(formatTimestamp(timeRange.startMs))
                    .addArg("-to")
                    .addArg(formatTimestamp(timeRange.endMs));
        }

        commandLine.addArg("-i")
                .addArg(videoPath)
                .addArg("-i")
                .addArg(audioPath)
                .addArg("-filter_complex")
                .addArg("[0:a]volume=" + videoVolume + "[a0];"
                                + "[1:a]volume=" + audioVolume + "[a1];"
                                + "[a0][a1]amix=inputs=2:duration=first[aout]")
                .addArg("-map")
                .addArg("[aout]")
                .addArg("-c:v")
                .addArg("copy")
                .addArg("-map")
                .addArg("0:v:0");
        // -shortest ends the output at the shortest mapped stream.
        if(keepVideoDuration){
            commandLine.addArg("-shortest");
        }
        commandLine.addArg("-preset")
                .addArg("ultrafast")
                .addArg("-tune")
                .addArg("zerolatency")
                .addArg("-y")
                .addArg(output);
        return commandLine;
    }

    /**
     * Copies input 0's video and takes only input 1's audio, filtered through -af. The filter is
     * either the volume step alone or, with needResample, aresample with async=1 followed by the
     * volume step. For example, 0.8 with resampling gives
     * aresample=async=1:min_hard_comp=0.100000:first_pts=0,volume=0.8.
     */
    public static CommandLine buildReplaceAudioCommand(final String videoPath,
                                                       final String audioPath,
                                                       final TimeRange timeRange,
                                                       final float volume,
                                                       final boolean needResample,
                                                       boolean videoDurationIsMain,
                                                       final String output){
        final CommandLine commandLine = new CommandLine();
        if(hasTrim(timeRange)){
            commandLine.addArg("-ss")
                    .addArg(formatTimestamp(timeRange.startMs))
                    .addArg("-to")
                    .addArg(formatTimestamp(timeRange.endMs));
        }
        final String suffix;
        // The volume step appended to the resample filter; as without resampling, a non-positive
        // volume mutes the track.
        if(volume <= 0f){
            suffix = ",volume=0.0";
        } else {
            suffix = ",volume=" + volume;
        }
        // A non-positive volume mutes here as well, so a negative value never reaches ffmpeg.
        final String volumeFilter;
        if(volume <= 0f){
            volumeFilter = "volume=0.0";
        } else {
            volumeFilter = "volume=" + volume;
        }
        final String resampleFilter = "aresample=async=1:min_hard_comp=0.100000:first_pts=0";
        String outputFilter;
        if(needResample){
            outputFilter = resampleFilter + suffix;
        } else {
            outputFilter = volumeFilter;
        }

        commandLine.addArg("-i")
                .addArg(videoPath)
                .addArg("-i")
                .addArg(audioPath)
                .addArg("-map")
                .addArg("0:v")
                .addArg("-map")
                .addArg("1:a")
                .addArg("-c:v")
                .addArg("copy")
                .addArg("-af")
                .addArg(outputFilter);
        if(videoDurationIsMain){
            commandLine.addArg("-shortest");
        }
        commandLine.addArg("-y").addArg(output);
        return commandLine;
    }

    public static CommandLine buildConcatDemuxerCommand(final String input, final String output){
        // A duration of 0 means no -t limit.
        return buildConcatDemuxerCommand(input, 0, output);
    }

    /**
     * Reads a list file like the one writeConcatList writes. -safe 0 lets the list name absolute
     * paths, and -c copy joins streams without re-encoding, which needs matching codecs across the
     * files. A positive duration, in seconds, adds -t to cut the output.
     */
    public static CommandLine buildConcatDemuxerCommand(final String input, int duration, final String output){
        final CommandLine commandLine = new CommandLine()
                .addArg("-f")
                .addArg("concat")
                .addArg("-safe")
                .addArg("0")
                .addArg("-i")
                .addArg(input)
                .addArg("-c")
                .addArg("copy");
        if(duration > 0){
            commandLine.addArg("-t")
                    .addArg(duration);
        }
        commandLine.addArg("-y")
                .addArg(output);
        return commandLine;
    }

    /**
     * Joins MediaClips with the concat filter, re-encoding them. Null or pathless entries get no
     * input and are skipped in every later loop, so input numbers stay aligned. count is the
     * number of real inputs and becomes concat's n. If the clips disagree on having audio, the
     * returned CommandLine is empty.
     */
    public static CommandLine buildConcatVideoCommand(List<MediaClip> infoList, final String output) {
        final CommandLine commandLine = new CommandLine();
        int count = 0;
        for(MediaClip timeRange : infoList) {
            if(timeRange == null || TextUtils.isEmpty(timeRange.path)){
                continue;
            }
            count++;
            // Each clip's trim sits right before that clip's own -i.
            if(hasTrim(timeRange)){
                commandLine.addArg("-ss")
                        .addArg(formatTimestamp(timeRange.startMs))
                        .addArg("-to")
                        .addArg(formatTimestamp(timeRange.endMs));
            }
            commandLine.addArg("-i")
                    .addArg(timeRange.path);
        }

        final StringBuilder sb = new StringBuilder();
        boolean hasAudio = false;
        ConcatInfo concatInfo = analyzeConcat(infoList);
        if(!concatInfo.sameAudio){
            Log.w("COMMAND_UTIL", "all video files have not the same audio");
            // Drops the inputs already added, so the caller receives an empty command.
            commandLine.clear();
            return commandLine;
        }
        hasAudio = concatInfo.hasAudio;
        // All clips share known dimensions: streams go into concat unchanged, video then audio per
        // clip, the order concat expects.
        // Inputs are numbered as they were added, skipping the entries that got none.
        int i = -1;
        if(concatInfo.sameSize) {
            for (MediaClip timeRange : infoList) {
                if(timeRange == null || TextUtils.isEmpty(timeRange.path)){
                    continue;
                }
                i++;
                // For example, two clips with audio give [0:v][0:a][1:v][1:a].
                sb.append("[").append(i).append(":v]");
                if(hasAudio){
                    sb.append("[").append(i).append(":a]");
                }
            }
        } else {
            // The clips differ in size, so the one with the largest width/height ratio sets the
            // output frame.
            final MediaClip widestClip = findLargestAspectClip(infoList);
            if(widestClip != null){
                // back collects the concat inputs in clip order while sb collects the scale
                // chains, so all chains precede the input list once back is appended.
                final StringBuilder back = new StringBuilder();
                final String scale = widestClip.width + ":" + widestClip.height;
                for (MediaClip timeRange : infoList) {
                    if(timeRange == null || TextUtils.isEmpty(timeRange.path)){
                        continue;
                    }
                    i++;
                    // The widest clip, and any clip matching its size, goes into concat
                    // unfiltered.
                    if(timeRange.equals(widestClip) || sameSize(timeRange, widestClip)){
                        back.append("[").append(i).append(":v]");
                        if(hasAudio) {
                            back.append("[").append(i).append(":a]");
                        }
                        continue;
                    }
                    // scale and pad every other clip to the size of the widest one
                    sb.append("[").append(i).append(":v]")
                            .append("scale=")
                            .append(scale)
                            .append(":").append("force_original_aspect_ratio=decrease,pad=")
                            .append(scale)
                            .append(":").append("(ow-iw)/2:(oh-ih)/2,setsar=1,setdar=")
                            .append(widestClip.getAspectRatio())
                            .append("[")
                            .append(i)
                            .append("v];");
                    // For example, a 720x1280 clip at index 1 with a 1920x1080 widest clip is
                    // scaled to fit 1920:1080 keeping its aspect, padded centred to 1920x1080 and
                    // labelled [1v]. That label replaces [1:v] among the concat inputs.
                    back.append("[").append(i).append("v]");

                    if(hasAudio) {
                        back.append("[").append(i).append(":a]");
                    }
                }
                // The result reads like [1v]...;[0:v][0:a][1v][1:a], and the concat step is
                // appended next.
                sb.append(back);
            }
        }

        // concat takes n segments, each with one video stream and, when present, one audio stream,
        // in the order appended above.
        if(hasAudio){
            sb.append("concat=n=")
                    .append(count)
                    .append(":v=1:a=1[v][a]");
            commandLine.addArg("-filter_complex")
                    .addArg(sb)
                    .addArg("-map").addArg("[v]")
                    .addArg("-map").addArg("[a]");
        } else {
            sb.append("concat=n=")
                    .append(count)
                    .append(":v=1[v]");
            commandLine.addArg("-filter_complex")
                    .addArg(sb)
                    .addArg("-map").addArg("[v]");

        }
        // Clips of different rates get the first clip's rate: concat alone outputs at its time base.
        if(!concatInfo.sameRate && infoList.get(0).frameRate > 0){
            commandLine.addArg("-r").addArg(String.valueOf(infoList.get(0).frameRate));
        }
        // ultrafast and zerolatency are x264 options that favour encoding speed.
        commandLine.addArg("-preset")
                .addArg("ultrafast")
                .addArg("-tune")
                .addArg("zerolatency")
                .addArg("-y")
                .addArg(output);
        return commandLine;
    }

    /**
     * Compares each later clip's audio flag with the first clip's. The result starts false and the
     * loop never runs for a single element, so one clip returns false; an empty list throws from
     * get(0).
     */
    public static boolean allSameAudio(List<MediaClip> infoList){
        boolean same = false;
        MediaClip baseTimeRange = infoList.get(0);
        for(int i = 1; i < infoList.size(); i++){
            same = infoList.get(i).hasAudio == baseTimeRange.hasAudio;
            if(!same){
                break;
            }
        }
        return same;
    }

    /**
     * True only when every later clip has the same non-null path as the first; a single element
     * also returns false.
     */
    public static boolean allSamePath(List<MediaClip> infoList){
        MediaClip base = infoList.get(0);
        boolean same = false;
        for(int i = 1; i < infoList.size(); i++){
            MediaClip cur = infoList.get(i);
            same = (base.path != null && base.path.equals(cur.path));
            if(!same){
                break;
            }
        }
        return same;
    }


    private static boolean sameSize(MediaClip left, MediaClip right){
        // Both sizes must match and be positive, so unknown zero dimensions never count as equal.
        return left.width == right.width && right.width > 0 && left.height == right.height && right.height > 0;
    }

    /**
     * Compares each later clip with the first. loopStop keeps each flag at its first false result,
     * so a later match cannot reset it. With fewer than two entries no comparison runs and every
     * flag stays false.
     */
    private static ConcatInfo analyzeConcat(List<MediaClip> infoList){
        final ConcatInfo concatInfo = new ConcatInfo();
        if(infoList.size() > 1){
            final MediaClip base = infoList.get(0);
            boolean loopStop[] = new boolean[4];
            for(int i = 1; i < infoList.size(); i++){
                final MediaClip next = infoList.get(i);
                // Null and pathless entries get no input, so they are not compared.
                if(next == null || TextUtils.isEmpty(next.path)){
                    continue;
                }
                if(!loopStop[0]){
                    concatInfo.sameSize = sameSize(next, base);
                    if(!concatInfo.sameSize){
                        loopStop[0] = true;
                    }
                }

                if(!loopStop[1]){
                    // Frame rates must match and be positive.
                    concatInfo.sameRate = next.frameRate == base.frameRate && base.frameRate > 0;
                    if(!concatInfo.sameRate){
                        loopStop[1] = true;
                    }
                }

                if(!loopStop[2]){
                    concatInfo.sameAudio = next.hasAudio == base.hasAudio;
                    if(!concatInfo.sameAudio){
                        loopStop[2] = true;
                    }
                }
            }
            if(concatInfo.sameAudio) {
                // hasAudio is copied from the first clip only when all clips agree.
                concatInfo.hasAudio = base.hasAudio;
            }
        }
        return concatInfo;
    }

    private static MediaClip findLargestAspectClip(List<MediaClip> infoList){
        // The first entry seeds the search without checks. A later clip replaces it only with a
        // strictly larger ratio, so ties keep the earlier clip, and a height of 0 counts as 9/16.
        MediaClip widest = infoList.get(0);
        for(int i = 1; i < infoList.size(); i++){
            MediaClip clip = infoList.get(i);
            if(clip != null && !TextUtils.isEmpty(clip.path) && clip.getAspectRatio() > widest.getAspectRatio()){
                widest = clip;
            }
        }
        return widest;
    }

    /**
     * Uses the concat filter with no scaling, so the inputs must already agree in size. The
     * caller's hasAudio decides whether an audio stream is taken from each segment.
     */
    public static CommandLine buildConcatFilterCommand(List<TimeRange> list, boolean hasAudio, String output) {
        final CommandLine commandLine = new CommandLine();
        int count = 0;
        for(TimeRange timeRange : list) {
            if(timeRange == null || TextUtils.isEmpty(timeRange.path)){
                continue;
            }
            count++;
            if(hasTrim(timeRange)){
                commandLine.addArg("-ss")
                        .addArg(formatTimestamp(timeRange.startMs))
                        .addArg("-to")
                        .addArg(formatTimestamp(timeRange.endMs));
            }
            commandLine.addArg("-i")
                    .addArg(timeRange.path);
        }

        String filter;
        if(hasAudio){
            // For example, three inputs with audio give concat=n=3:v=1:a=1[v][a].
            filter = "concat=n=" + count + ":v=1:a=1[v][a]";
        } else {
            filter = "concat=n=" + count + ":v=1[v]";
        }
        commandLine.addArg("-filter_complex").addArg(filter)
                .addArg("-map").addArg("[v]");
        if(hasAudio){
            commandLine.addArg("-map").addArg("[a]");
        }
        commandLine.addArg("-preset")
                .addArg("ultrafast")
                .addArg("-tune")
                .addArg("zerolatency")
                .addArg("-y")
                .addArg(output);
        return commandLine;
    }

    /**
     * Audio-only concat in which each input supplies one audio stream; for example, two inputs
     * give concat=n=2:v=0:a=1[a]. -q:a 1 requests high audio quality.
     */
    public static CommandLine buildConcatAudioCommand(List<TimeRange> list, String output) {
        final CommandLine commandLine = new CommandLine();
        int count = 0;
        for(TimeRange timeRange : list) {
            if(timeRange == null || TextUtils.isEmpty(timeRange.path)){
                continue;
            }
            count++;
            if(hasTrim(timeRange)){
                commandLine.addArg("-ss")
                        .addArg(formatTimestamp(timeRange.startMs))
                        .addArg("-to")
                        .addArg(formatTimestamp(timeRange.endMs));
            }
            commandLine.addArg("-i")
                    .addArg(timeRange.path);
        }

        String filter="concat=n=" + count + ":v=0:a=1[a]";

        commandLine.addArg("-filter_complex").addArg(filter)
                .addArg("-map").addArg("[a]")
                .addArg("-q:a")
                .addArg("1")
                .addArg("-preset")
                .addArg("ultrafast")
                .addArg("-tune")
                .addArg("zerolatency")
                .addArg("-y")
                .addArg(output);
        return commandLine;
    }

    /**
     * Chooses codecs from the lowercased output name. flv re-encodes video to h264, mov with
     * videoDurationIsMain re-encodes audio to mp3, and any other name copies every stream.
     */
    public static CommandLine buildTranscodeCommand(final String videoPath,
                                                    final TimeRange timeRange,
                                                    boolean videoDurationIsMain,
                                                    final String output){
        final CommandLine commandLine = new CommandLine();
        if(hasTrim(timeRange)){
            commandLine.addArg("-ss")
                    .addArg(formatTimestamp(timeRange.startMs))
                    .addArg("-to")
                    .addArg(formatTimestamp(timeRange.endMs));
        }

        commandLine.addArg("-i")
                .addArg(videoPath);
        final String format = output.toLowerCase();
        if(format.endsWith("flv")){
            //flv
            commandLine.addArg("-c:v")
                    .addArg("h264");
        } else if(videoDurationIsMain && format.endsWith("mov")){
            commandLine.addArg("-c:a")
                    .addArg("mp3");
        } else {
            commandLine.addArg("-c")
                    .addArg("copy");
        }

        // -strict experimental allows encoders that ffmpeg marks as experimental.
        commandLine.addArg("-strict")
                .addArg("experimental")
                .addArg("-y")
                .addArg(output);
        return commandLine;
    }

    /**
     * File directive within demuxer text file for ffmpeg. Specifies full file path + name for ffmpeg demuxer (concat
     * option) to piece together multiple videos.
     */
    private static final String FILE_DIRECTIVE = "file '";
    /**
     * Duration directive within demuxer text file for ffmpeg.
     */
    private static final String DURATION_DIRECTIVE = "duration ";
    /**
     * Seconds from the file's start where the clip begins and ends.
     */
    private static final String INPOINT_DIRECTIVE = "inpoint ";
    private static final String OUTPOINT_DIRECTIVE = "outpoint ";

//    file '/storage/emulated/legacy/Movies/1-1538460420210.mp4'
//    inpoint 5.0
//    outpoint 10.0
//    duration 5.0

    public static void writeConcatList(List<TimeRange> infoList, String out){
        // Writes one entry per path: a quoted file line and, for a trimmed range, inpoint,
        // outpoint and duration in seconds, each line CRLF-terminated. For example, 5000 to 10000
        // ms gives 5.0, 10.0 and 5.0.
        final StringBuilder sb = new StringBuilder();
        for(TimeRange timeRange : infoList){
            if(timeRange == null || TextUtils.isEmpty(timeRange.path)){
                continue;
            }
            sb.append(FILE_DIRECTIVE)
                    .append(timeRange.path.replace("'", "'\\''"))
                    .append("'\r\n");
            if(hasTrim(timeRange)){
                sb.append(INPOINT_DIRECTIVE)
                        .append(timeRange.startMs / 1000f)
                        .append("\r\n")
                        .append(OUTPOINT_DIRECTIVE)
                        .append(timeRange.endMs / 1000f)
                        .append("\r\n")
                        .append(DURATION_DIRECTIVE)
                        .append((timeRange.endMs - timeRange.startMs) / 1000f)
                        .append("\r\n");
            }
        }

        // Written through writeText, so a failed write leaves no file.
        writeText(sb.toString(), out);
    }

    /**
     * Deletes any existing file first. A failed write deletes the file, so the caller finds no
     * list rather than a partial one.
     */
    private static void writeText(String text, String out){
        FileOutputStream fos = null;
        try {
            File file = new File(out);
            if(file.exists()){
                file.delete();
            }
            fos = new FileOutputStream(file);
            // UTF-8 keeps non-ASCII paths intact.
            fos.write(text.getBytes("UTF-8"));
            fos.flush();
        } catch (Throwable e){
            new File(out).delete();
        } finally {
            if(fos != null) {
                try {
                    // Errors while closing are ignored.
                    fos.close();
                } catch (Throwable e){
                }
            }
        }
    }

    /**
     * Gate used before every trim; it accepts null.
     */
    private static boolean hasTrim(TimeRange timeRange){
        return timeRange != null && timeRange.isValidRange();
    }

    /**
     * 毫秒转换到时分秒格式（保留一位小数）
     */
    private static String formatTimestamp(long timeMs) {
        // Keeps only tenths of a second. 65432 ms gives ms 4 and second 65, formatDuration returns
        // 01:05, and the result is 01:05.4. Digits below 100 ms are dropped, not rounded.
        int ms = (int) ((timeMs % 1000) / 100);
        long second = timeMs / 1000;
        String time = formatDuration(null, second);
        return time + "." + ms;
    }

    /**
     * Splits the seconds into hours, minutes and seconds and prints HH:MM:SS when hours are
     * non-zero, MM:SS otherwise; for example, 3725 gives 01:02:05 and 65 gives 01:05. A passed
     * builder is cleared and reused, and Locale.US keeps ASCII digits.
     */
    private static String formatDuration(StringBuilder stringBuilder, long seconds){
        long hour = 0;
        long minute = 0;
        long sec = seconds;
        if (sec >= 3600) {
            hour = sec / 3600;
            sec = sec - hour * 3600;
        }
        if (sec >= 60) {
            minute = sec / 60;
            sec = sec - minute * 60;
        }
        if (stringBuilder == null) {
            stringBuilder = new StringBuilder(8);
        } else {
            stringBuilder.setLength(0);
        }
        Formatter formatter = new Formatter(stringBuilder, Locale.US);
        if (hour > 0) {
            return formatter.format("%1$02d:%2$02d:%3$02d", hour, minute, sec).toString();
        } else {
            return formatter.format("%1$02d:%2$02d", minute, sec).toString();
        }
    }
}
