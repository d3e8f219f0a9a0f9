package com.lantabex.android.xiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elvavio.android.app.helper.XiYouHelper;
import com.elvavio.android.student.activity.StudentGuideActivity;
import com.elvavio.android.student.activity.StudentMainActivity;
import com.elvavio.android.student.activity.StudentMyPracticeAndCreditsScoreActivity;
import com.elvavio.android.student.activity.StudentMyPracticeManualActivity;
import com.elvavio.android.student.activity.StudentReportJobActivity;
import com.elvavio.android.student.fragment.StudentMeFragment;
import com.lantabex.android.xiyou.student.ChangeAvatarActivity;
import com.lantabex.android.xiyou.student.MyCollectActivity;
import com.lantabex.android.xiyou.student.MyJobActivity;
import com.lantabex.android.xiyou.student.StudentAddressListActivity;
import com.lantabex.android.xiyou.student.StudentMyLeaveListActivity;
import com.lantabex.android.xiyou.student.StudentSettingActivity;
import com.lantabex.android.xiyou.student.StudentSignInListActivity;
import com.lantabex.android.xiyou.student.StudentUserInfoActivity;
import com.lantabex.android.xiyou.student.WebViewActivity;
import com.lantabex.android.xiyou.teacher.School;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 17: the student's Me tab and the screens it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StudentProfileTest extends AppTest {

    /** Logs student1 in, opens the main screen and taps its Me tab; answers the tab's view. */
    private static View meTab() {
        // The school chosen at the start (no optional function switched off).
        XiYouHelper.INSTANCE.setSchool(new School(1L, null));
        login("student1", "pass1234");
        started(StudentGuideActivity.class);
        StudentMainActivity main = Robolectric.buildActivity(StudentMainActivity.class).setup().get();
        android.widget.TabHost tabs = main.findViewById(R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(4).performClick();
        View[] found = new View[1];
        waitUntil(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof StudentMeFragment && f.getView() != null) found[0] = f.getView();
            }
            return found[0] != null && "王小明".contentEquals(((TextView) found[0].findViewById(R.id.name)).getText());
        });
        return found[0];
    }

    @Test
    public void meTabShowsTheProfileAndEachEntryOpensItsScreen() {
        View me = meTab();
        assertEquals("北京实习职业学院", ((TextView) me.findViewById(R.id.schoolSelector)).getText().toString());
        int[] entries = {R.id.avatar, R.id.info_container, R.id.setting, R.id.sign_in_container, R.id.address_container,
                R.id.leave_container, R.id.job_container, R.id.collect_container, R.id.manualContainer, R.id.myJobsContainer};
        Class<?>[] screens = {ChangeAvatarActivity.class, StudentUserInfoActivity.class, StudentSettingActivity.class,
                StudentSignInListActivity.class, StudentAddressListActivity.class, StudentMyLeaveListActivity.class,
                MyJobActivity.class, MyCollectActivity.class, StudentMyPracticeManualActivity.class, StudentReportJobActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(me, entries[i]);
            started(screens[i]);
        }
        // The school shows practice points: the score entry is labelled so and opens them.
        waitUntil(() -> me.findViewById(R.id.score_container).getVisibility() == View.VISIBLE);
        assertEquals("实践积分", ((TextView) me.findViewById(R.id.scoreTxt)).getText().toString());
        click(me, R.id.score_container);
        assertEquals(1, started(StudentMyPracticeAndCreditsScoreActivity.class).getIntExtra("KEY_SHOW_SCORE_WAY", -1));
        click(me, R.id.onlineResumeContainer);
        assertTrue(started(WebViewActivity.class).getStringExtra("url").startsWith("http"));
    }
}
