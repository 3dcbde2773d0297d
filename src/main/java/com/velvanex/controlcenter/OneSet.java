/*
 * Lets the user place the on-screen handle while the service that normally draws it is paused.
 * onCreate stops whichever service was running, then draws the current handle in its own overlay
 * window, and the checkbox swaps between the two handle views so only one is shown at a time. Each
 * drag or seek bar change is committed at once to the "icon" or "noic" preferences, and those
 * files are the only state that outlives the screen. Leaving by back or by pause removes the live
 * overlay, restarts the service that was stopped and finishes the activity. The params field is
 * shared by whichever builder ran last.
 */
package com.velvanex.controlcenter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.velvanex.controlcenter.AH.ControlService;
import com.velvanex.controlcenter.AH.Ellon;

/**
 * Settings screen for the on-screen handle. The "bool" flag in the "onoff" preferences picks the
 * mode. True, the default, shows a draggable icon built by prepareIcon(). False shows a coloured
 * bar built by prepareBar(), whose size and offset are set with the seek bars.
 */
public class OneSet extends AppCompatActivity {
    /**
     * Preference file holding the "bool" mode flag, read with the same default of true in
     * onCreate, onBackPressed and onPause.
     */
    public static final String ONOFF="onoff";
    /**
     * Preference file for the icon; its key "y" holds the horizontal offset params.x, not a
     * vertical value.
     */
    public static final String ICON="icon";
    /**
     * Preference file for the bar; "y" holds its offset from the right edge, and "width" and
     * "height" hold its size in pixels.
     */
    public static final String NOIC="noic";
    private Toolbar toolbar;
    private SeekBar widthSeekBar;
    private SeekBar heightSeekBar;
    private SeekBar positionSeekBar;
    private CheckBox checkBox;


    private SharedPreferences onOffPrefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_set);
onOffPrefs=getSharedPreferences(ONOFF, Context.MODE_PRIVATE);
// Records which services were running on entry and stops the one that starts again when the
// screen is left, so it then reads the new settings. ControlService takes precedence over Ellon.
if(isMyServiceRunning(ControlService.class)){
controlServiceWasRunning=true;
}
        else
{    controlServiceWasRunning=false;
}
        if(isMyServiceRunning(Ellon.class)){
            ellonWasRunning=true;
        }
        else
        {    ellonWasRunning=false;
        }
        // Only one service is stopped, and only that one is restarted on leaving; if both were
        // running, Ellon stays up throughout.
        if(controlServiceWasRunning) stopService(new Intent(OneSet.this, ControlService.class));
        else if(ellonWasRunning) stopService(new Intent(OneSet.this, Ellon.class));
        toolbar=findViewById(R.id.toolset);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setTitle("Settings");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        checkBox=findViewById(R.id.checkBoxic);
        widthSeekBar=findViewById(R.id.width);
                 heightSeekBar=findViewById(R.id.height);
                 positionSeekBar=findViewById(R.id.position);

        // With no stored flag the icon mode is shown, which matches the default used when leaving
        // the screen.
        if (onOffPrefs.getBoolean("bool", true)) {
            checkBox.setChecked(true);
            prepareIcon();
        }else
        {
            checkBox.setChecked(false);
            prepareBar();
        }
        // The listener is attached after setChecked above, so setting the initial state does not
        // trigger it and build a second overlay.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor;

                editor=getSharedPreferences(ONOFF, MODE_PRIVATE).edit();
                if(isChecked)
                {
                    editor.putBoolean("bool",true);
                    editor.commit();
                    // The bar is removed before prepareIcon adds the icon, keeping a single
                    // overlay on screen.
                    if (imageView != null) overlayWindowManager.removeView(imageView);
                    // The bar's seek bar listeners would go on moving the removed bar.
                    heightSeekBar.setOnSeekBarChangeListener(null);
                    widthSeekBar.setOnSeekBarChangeListener(null);
                    positionSeekBar.setOnSeekBarChangeListener(null);

    prepareIcon();
}
else
{


    editor.putBoolean("bool",false);
    editor.commit();
    // This mirrors the checked branch: the icon is removed before prepareBar adds the bar and
    // attaches fresh seek bar listeners.
    if (imageView2 != null)iconWindowManager.removeView(imageView2);
    prepareBar();

}
                }
        });

    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the removal and restart below still
        // run in this call, and the finish() at the end repeats the request.
        super.onBackPressed();
        if(onOffPrefs.getBoolean("bool",true))
        {
            if (imageView2 != null) {
                iconWindowManager.removeView(imageView2);
                // onPause follows and must not remove the view a second time
                imageView2 = null;
            }
        }
        else
        {
            if (imageView != null) {
                overlayWindowManager.removeView(imageView);
                imageView = null;
            }
        }

// Restarts only the service stopped in onCreate, so it draws the handle again from the settings
// just saved.
if(controlServiceWasRunning)
{
    startService(new Intent(OneSet.this, ControlService.class));
}
else if(ellonWasRunning)
{
    startService(new Intent(OneSet.this,Ellon.class));
}


        finish();
    }
    @Override
    public void onPause() {
        super.onPause();
        // The mode flag picks which view to remove, because each switch of the checkbox has
        // already removed the other mode's view.
        if(onOffPrefs.getBoolean("bool",true))
        {
            if (imageView2 != null) iconWindowManager.removeView(imageView2);
        }
        else
        {
            if (imageView != null) overlayWindowManager.removeView(imageView);
        }

        // After onBackPressed this runs again, so startService is called a second time for the
        // same service.
        if(controlServiceWasRunning)
        {
            startService(new Intent(OneSet.this, ControlService.class));
        }
        else if(ellonWasRunning)
        {
            startService(new Intent(OneSet.this,Ellon.class));
        }


        // Finishing here means the screen is never kept once left: going home or opening another
        // app ends it, and coming back runs onCreate afresh.
        finish();
    }
    WindowManager iconWindowManager;
    /**
     * Layout of whichever overlay was built last; prepareBar and prepareIcon each replace it, and
     * the listeners change it in place before calling updateViewLayout.
     */
    WindowManager.LayoutParams params;
    private ImageView imageView2;
    int screenWidth;
/**
 * The same window service as iconWindowManager, kept separately for the bar view imageView.
 */
WindowManager overlayWindowManager;
    private Boolean ellonWasRunning;
    private Boolean controlServiceWasRunning;
    private ImageView imageView;
    /**
     * Builds the bar from the noic values. Example on a 1080 x 1920 screen with nothing stored:
     * offset 540, width 540, height 320, anchored to the bottom-right corner, so x counts from the
     * right edge.
     */
    public void prepareBar(){
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height=metrics.heightPixels;
        // NOT_FOCUSABLE with NOT_TOUCH_MODAL lets touches outside the bar reach the windows behind
        // it; adding a TYPE_PHONE window needs the overlay permission on API 23 and later.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        SharedPreferences prefs = getSharedPreferences(NOIC, Context.MODE_PRIVATE);

        screenWidth=width;
        int barX = prefs.getInt("y", width/2);
        int barWidth=prefs.getInt("width",screenWidth/2);
        int barHeight =prefs.getInt("height",height/6);
        Log.d(barX+"", barWidth+"   "+barHeight);
        params.x = barX;
        params.gravity = Gravity.RIGHT |Gravity.BOTTOM;
          params.height=barHeight;
          params.width=barWidth;
        overlayWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);


        imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        SharedPreferences icon =getSharedPreferences(NOIC, MODE_PRIVATE);
// setMax comes before setProgress because SeekBar clamps progress to the current maximum. For
// example, the height maximum is 480 on a 1920-pixel screen, so a stored value above it shows as
// 480. The defaults are those of the overlay above.
heightSeekBar.setMax(height/4);
        heightSeekBar.setProgress(icon.getInt("height",height/6));
        positionSeekBar.setMax(width);
        positionSeekBar.setProgress(icon.getInt("y",width/2));
        widthSeekBar.setMax(screenWidth);
        widthSeekBar.setProgress(icon.getInt("width",screenWidth/2));
        imageView.setBackgroundColor(getResources().getColor(R.color.colorAccent));

        // The view is added before any listener is set, so each updateViewLayout call targets an
        // attached view, and the setProgress calls above run with no listener and write nothing.
        overlayWindowManager.addView(imageView, params);

        // Each change rewrites the live layout and commits the value at once, so the stored size
        // matches what is shown.
        heightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            params.height=progress;

                    overlayWindowManager.updateViewLayout(imageView, params);
                    SharedPreferences.Editor editor = getSharedPreferences(NOIC, MODE_PRIVATE).edit();
                    editor.putInt("height",params.height);
                    editor.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                params.width=progress;

                overlayWindowManager.updateViewLayout(imageView, params);
                SharedPreferences.Editor editor = getSharedPreferences(NOIC, MODE_PRIVATE).edit();
                editor.putInt("width",params.width);
                editor.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The key "y" stores params.x; the gravity is set again with it so that x stays an offset
        // from the right edge.
        positionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                params.x=progress;
                params.gravity = Gravity.RIGHT |Gravity.BOTTOM;

                overlayWindowManager.updateViewLayout(imageView, params);
                SharedPreferences.Editor editor = getSharedPreferences(NOIC, MODE_PRIVATE).edit();
                editor.putInt("y",params.x);
                editor.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("a",params.y+"    "+seekBar.getProgress());

            }
        });



    }


    /**
     * Builds the icon at its natural size, anchored at the bottom centre, so params.x is an offset
     * from the horizontal centre; with nothing stored it is 0, the middle.
     */
    public void prepareIcon(){


        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height=metrics.heightPixels;
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        SharedPreferences prefs = getSharedPreferences(ICON, Context.MODE_PRIVATE);

        params.x = prefs.getInt("y", 0);

        params.gravity = Gravity.CENTER_HORIZONTAL |Gravity.BOTTOM;
        iconWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);


        imageView2 = new ImageView(this);
        imageView2.setImageDrawable(getResources().getDrawable(R.drawable.custom_move));
        iconWindowManager.addView(imageView2, params);
        // Dragging moves the icon horizontally only: DOWN records the start, MOVE adds the
        // finger's travel to it, and UP saves the result.
        imageView2.setOnTouchListener(new View.OnTouchListener() {
            private int initialX,initialY;
            private float initialTouchX,initialTouchY;
            @Override
            public boolean onTouch(View v,MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw coordinates are relative to the screen, so the measured travel stays
                        // correct while the window moves under the finger.
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        SharedPreferences.Editor editor = getSharedPreferences(ICON,MODE_PRIVATE).edit();
                        // Saved only on release, not on each move, under the key "y" just like the
                        // bar's offset.
                        editor.putInt("y",params.x);
                        editor.commit();

                        return true;
                    case MotionEvent.ACTION_MOVE:
                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        int width = metrics.widthPixels;

                        // Example: starting at x 0, a finger moving from raw X 300 to 450 gives x
                        // 150; y is pinned to 0, so vertical travel is ignored.
                        params.y = 0;
                        params.x = initialX+(int) (event.getRawX() - initialTouchX);

                        iconWindowManager.updateViewLayout(imageView2, params);
                        return true;
                }
                return false;
            } });
    }


    /**
     * Compares each running service's class name with the given class; the Integer.MAX_VALUE limit
     * leaves the list in effect uncapped.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
