/*
 * Lets the user send their current position into a chat. On the button press it takes the newest
 * last-known fix among the enabled location providers, wraps it with the typed name in a PoiItem,
 * returns it as the activity result and closes. If no fix is available or the name is blank, it
 * shows a toast and stays open.
 */
package com.lannoro.vis.applications.resources.mq;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.lannoro.vis.applications.resources.R;
import com.lannoro.vis.applications.resources.base.BaseActivity;

/**
 * 分享位置：取本机当前位置（系统最近一次定位），以用户输入的名称返回给 ChatActivity
 * （resultCode 2001，Parcelable "PoiItem"）。
 */
public class ShareLocActivity extends BaseActivity {
    private EditText nameET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_loc);
        nameET = (EditText) findViewById(R.id.et_loc_name);
        findViewById(R.id.btn_send_loc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // Keeps the fix with the latest timestamp across providers, so a 10 s old network fix
        // beats a 5 min old GPS fix.
        Location location = null;
        try {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            for (String provider : lm.getProviders(true)) {
                Location last = lm.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            // Without location permission getLastKnownLocation throws, so the fix stays null and
            // the user gets the no-location toast below.
            e.printStackTrace();
        }
        String name = nameET.getText().toString().trim();
        if (location == null || name.isEmpty()) {
            // A missing fix takes priority over a missing name when choosing the message.
            Toast.makeText(this, location == null ? R.string.share_loc_none : R.string.share_loc_name_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        // The id is empty, and the snippet is the coordinates to six decimals: 31.2304, 121.4737
        // becomes "31.230400, 121.473700".
        PoiItem poiItem = new PoiItem("", new LatLonPoint(location.getLatitude(), location.getLongitude()), name,
                String.format("%.6f, %.6f", location.getLatitude(), location.getLongitude()));
        poiItem.setCityName("");
        poiItem.setAdName("");
        setResult(2001, new Intent().putExtra("PoiItem", poiItem));
        finish();
    }
}
