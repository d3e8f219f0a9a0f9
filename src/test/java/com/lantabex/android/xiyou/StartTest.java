package com.lantabex.android.xiyou;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.elvavio.android.app.activity.SplashActivity;
import com.elvavio.android.app.ui.LoginActivity2;
import com.elvavio.android.app.ui.SelectSchoolActivity;
import com.jalsatix.android.Si;
import com.lantabex.android.xiyou.teacher.School;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The start, the school list from the server, and the choice of a school. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void startListsServedSchoolsAndTheChosenSchoolIsStoredAndUsed() throws Exception {
        // A fresh install has no school chosen (an earlier case of this process may have chosen one).
        java.lang.reflect.Field chosen = com.elvavio.android.app.helper.XiYouHelper.class.getDeclaredField("school");
        chosen.setAccessible(true);
        chosen.set(null, null);
        SPUtils.getInstance().remove("KEY_SCHOOL");
        grantPermissions();
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = nextStartedActivity();
        assertEquals(SelectSchoolActivity.class.getName(), next.getComponent().getClassName());
        SelectSchoolActivity select = Robolectric.buildActivity(SelectSchoolActivity.class, next).setup().get();
        RecyclerView list = select.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);

        // Sorted by the pinyin of the names: 安徽工业学校 comes first.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        School school = GsonUtils.fromJson(SPUtils.getInstance().getString("KEY_SCHOOL"), School.class);
        assertEquals("安徽工业学校", school.getName());
        assertEquals(server.getBaseUrl(), school.getApiUrl());
        assertEquals(server.getBaseUrl(), Si.baseUrl);

        // No one is logged in yet, so the start goes on to the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity2.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
