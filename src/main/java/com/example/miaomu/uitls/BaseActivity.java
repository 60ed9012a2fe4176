package com.example.miaomu.uitls;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The common base of the app's screens.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
