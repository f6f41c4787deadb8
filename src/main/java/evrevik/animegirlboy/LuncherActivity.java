/*
 * Shows the launch layout for one second, then opens the wallpaper main screen and finishes
 * itself. Category extras cid and cname received here are forwarded to that screen.
 */
package evrevik.animegirlboy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import evrevik.animegirlboy.animebackgrounds.R;
import evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper.wall_MainActivity;

public class LuncherActivity extends AppCompatActivity {
    String categoryId = "0";
    String categoryName = "";

    private void openNextScreen() {

        Intent intent;
        // The default "0" means no cid arrived, so nothing is forwarded; both branches open the
        // same screen.
        if (categoryId.equals("0")) {
            intent = new Intent(this, wall_MainActivity.class);
        }else {
            intent = new Intent(this, wall_MainActivity.class);
            intent.putExtra("cid", categoryId);
            intent.putExtra("cname", categoryName);
        }
        startActivity(intent);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_luncher);
        if (getIntent().hasExtra("cid")) {
            categoryId = getIntent().getStringExtra("cid");
            categoryName = getIntent().getStringExtra("cname");
        }

        // The Handler takes the main thread's looper because onCreate runs there, so
        // openNextScreen runs on the UI thread after 1000 ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                LuncherActivity.this.openNextScreen();
            }
        }, 1000);
    }
}
