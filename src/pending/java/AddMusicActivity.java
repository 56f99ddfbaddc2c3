// Placeholder so that the main menu compiles while the given AddMusicActivity.java is still excluded
// from the build (issue 11). Delete this file when the given one comes in. (It sits outside its
// package folder so that the pom's exclude of the given file does not match it.)
package com.fenlevan.videomaker.activity;

public class AddMusicActivity extends EditVideoActivity {
}
