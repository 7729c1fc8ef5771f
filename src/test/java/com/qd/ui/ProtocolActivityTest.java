package com.qd.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;



import com.qd.jhtmsdriver.R;
import com.qd.ui.event.ReadProtocolEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProtocolActivityTest {
    private ReadProtocolEvent received;

    @Subscribe
    public void onEvent(ReadProtocolEvent event) {
        received = event;
    }

    @Test
    public void agreeingToThePrivacyPolicyPostsTheEvent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProtocolActivity.class)
                .putExtra("privacy", true);
        ActivityController<ProtocolActivity> controller = Robolectric.buildActivity(ProtocolActivity.class, intent).setup();
        ProtocolActivity activity = controller.get();
        assertTrue(((TextView) activity.findViewById(R.id.protocol_tv)).getText().toString().contains("隐私政策"));
        EventBus.getDefault().register(this);
        try {
            activity.findViewById(R.id.agree_bt).performClick();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertTrue(received.isReadProtocol());
        assertTrue(activity.isFinishing());
    }
}
