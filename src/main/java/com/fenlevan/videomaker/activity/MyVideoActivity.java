package com.fenlevan.videomaker.activity;

public class MyVideoActivity extends SuperActivity {
}
