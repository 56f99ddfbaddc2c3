package com.fenlevan.videomaker.activity;

public class SettingsActivity extends SuperActivity {
}
