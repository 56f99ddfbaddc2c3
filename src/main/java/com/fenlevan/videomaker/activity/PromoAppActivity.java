package com.fenlevan.videomaker.activity;

public class PromoAppActivity extends SuperActivity {
}
