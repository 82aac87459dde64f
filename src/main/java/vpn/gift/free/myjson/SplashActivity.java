package vpn.gift.free.myjson;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends  AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // an existing task was only brought to the front, so do not start the main screen again
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
        {
            finish();
            return;
        }
        // Forwards straight to the main screen and finishes, so pressing back from there does not
        // return to this screen.
        Intent mainIntent = new Intent(this, MainVpnActivity.class);
                      Log.v("xxxxxxxxxxxxxx","wwwwwwwwwwwwww2");

               SplashActivity.this.startActivity(mainIntent);
        SplashActivity.this.finish();

    }
}
