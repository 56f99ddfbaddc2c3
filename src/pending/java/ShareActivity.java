// Placeholder so that the trim, add-audio and merge screens compile while the given
// ShareActivity.java is still excluded from the build (issue 10). Delete this file when the given
// one comes in. (It sits outside its package folder so that the pom's exclude of the given file
// does not match it.)
package com.fenlevan.videomaker.activity;

public class ShareActivity extends SuperActivity {
}
