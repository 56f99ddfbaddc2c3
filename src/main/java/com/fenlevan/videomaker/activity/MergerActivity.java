package com.fenlevan.videomaker.activity;

public class MergerActivity extends FFmpegActivity {
}
