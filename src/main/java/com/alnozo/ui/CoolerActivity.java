/*
 * Shows a battery temperature screen, read once when the screen is created from the last
 * battery-status broadcast. The temperature picks one of three levels, and that level indexes both
 * the background colour and the message resource arrays. The value is then drawn as separate digit
 * images in Celsius or Fahrenheit, depending on the unit that TemperatureHelper reports. The scan
 * button opens FanActivity and closes this screen. If no battery broadcast is available, the
 * layout is shown but none of these views are filled in and the button gets no listener.
 */
package com.alnozo.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnozo.cleanify.R;
import com.alnozo.util.TemperatureHelper;
import com.alnozo.widget.TextViewRobotoRegular;

public class CoolerActivity extends AppCompatActivity {
    private float temperature;
    private int[] colors;
    private String[] messages;
    private SharedPreferences prefs;
    // Maps a digit character to its drawable; any other character shows the dot.
    public int getDigitDrawable(int digit){
        // The parameter is an int, so the char arguments widen to their character codes and match
        // the char case labels. Codes with no case, such as '.' and '-', keep this default dot
        // drawable.
        int id=R.drawable.temp_dot;
        switch (digit){
            case '0':
                id=R.drawable.temp_0;
                break;
            case '1':
                id=R.drawable.temp_1;
                break;
            case '2':
                id=R.drawable.temp_2;
                break;
            case '3':
                id=R.drawable.temp_3;
                break;
            case '4':
                id=R.drawable.temp_4;
                break;
            case '5':
                id=R.drawable.temp_5;
                break;
            case '6':
                id=R.drawable.temp_6;
                break;
            case '7':
                id=R.drawable.temp_7;
                break;
            case '8':
                id=R.drawable.temp_8;
                break;
            case '9':
                id=R.drawable.temp_9;
                break;

        }
        return id;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_cooler);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // This is non-null only because setSupportActionBar ran on the line before. The up arrow
        // it enables is handled by onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        colors=getResources().getIntArray(R.array.color_bg_cooler);
        messages=getResources().getStringArray(R.array.cooler_msg);
        // Registering a null receiver returns the current sticky ACTION_BATTERY_CHANGED intent
        // without keeping any registration, so nothing has to be unregistered later.
        Intent batteryIntent =  registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent!=null){
            // Battery temperature is reported in tenths of a degree Celsius.
            temperature=batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)/10f;

            Button btnScan=(Button)findViewById(R.id.btnScan);
            btnScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(CoolerActivity.this,FanActivity.class);
                    startActivity(intent);
                    // Finishing here removes this screen from the back stack, so pressing back in
                    // FanActivity does not return to it.
                    finish();
                }
            });
            int level = 0;

            // Up to 30 is level 0, above 30 up to 37 is level 1 and above 37 is level 2.
            if(temperature<=30){
                level=0;
            }
            else if(30<temperature && temperature<=37){
                level=1;
            }
            else if(temperature>37){
                level=2;
            }
            LinearLayout root=(LinearLayout)findViewById(R.id.root);
            // The colour and message arrays must each hold at least three entries, because level
            // can be 0, 1 or 2.
            root.setBackgroundColor(colors[level]);
            TextViewRobotoRegular textView=(TextViewRobotoRegular)findViewById(R.id.msg);
            textView.setText(messages[level]);
            if(!TemperatureHelper.isCelsius(this)) {
                ImageView unitImage=(ImageView)findViewById(R.id.c);
                unitImage.setImageResource(R.drawable.ic_temp_fahrenheit);
                // The cast drops the fraction of the converted value, so a result of 95.36 is
                // drawn as 95.
                int fahrenheit=(int)TemperatureHelper.celsiusToFahrenheit(temperature);
                char[] digits = new String(""+fahrenheit).toCharArray();
                // Only two- or three-character results are drawn, in t1 to t3. A single digit, or
                // four or more characters, leaves the digit views as the layout set them. A minus
                // sign is drawn as the dot, so "-5" shows a dot then 5.
                if (digits.length == 2) {
                    ((ImageView)findViewById(R.id.t1)).setImageResource(getDigitDrawable(digits[0]));
                    ((ImageView)findViewById(R.id.t2)).setImageResource(getDigitDrawable(digits[1]));
                } else if(digits.length == 3){
                    ((ImageView)findViewById(R.id.t1)).setImageResource(getDigitDrawable(digits[0]));
                    ((ImageView)findViewById(R.id.t2)).setImageResource(getDigitDrawable(digits[1]));
                    ((ImageView)findViewById(R.id.t3)).setImageResource(getDigitDrawable(digits[2]));
                }
            }
            else {
                ImageView unitImage=(ImageView)findViewById(R.id.c);
                unitImage.setImageResource(R.drawable.ic_temp_celsius);
                // A float prints with at least one decimal place. For example, 352 tenths gives
                // 35.2, which becomes "35.2" and fills t1..t4 with 3, 5, dot and 2. A shorter
                // string such as "9.5" draws nothing, and "100.5" shows only "100.".
                char[] digits = new String(""+temperature).toCharArray();
                if (digits.length >= 4) {
                    ((ImageView)findViewById(R.id.t1)).setImageResource(getDigitDrawable(digits[0]));
                    ((ImageView)findViewById(R.id.t2)).setImageResource(getDigitDrawable(digits[1]));
                    ((ImageView)findViewById(R.id.t3)).setImageResource(getDigitDrawable(digits[2]));
                    ((ImageView)findViewById(R.id.t4)).setImageResource(getDigitDrawable(digits[3]));
                }
            }
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the action bar shows only the up arrow.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes the screen. The item is still passed to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
