package com.belvidex.ffitness;

import android.support.v7.app.AppCompatActivity;

public class VirtualGymInsertDataActivity extends AppCompatActivity {
}
