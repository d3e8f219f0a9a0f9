package com.lantabex.android.xiyou;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elvavio.android.student.activity.StudentGuideActivity;
import com.lantabex.android.xiyou.student.StudentMyLeaveListActivity;
import com.lantabex.android.xiyou.teacher.Approve;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The token login stores goes out with later calls; a paged list loads page by page. */
@RunWith(RobolectricTestRunner.class)
public class SharedClassesTest extends AppTest {

    @Test
    public void storedTokenOpensTheUsersListAndItsSecondPageLoadsAtTheEnd() {
        login("student1", "pass1234");
        started(StudentGuideActivity.class);
        StudentMyLeaveListActivity screen = Robolectric.buildActivity(StudentMyLeaveListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // The list is the signed-in student's: the server knows them by the token the call carries.
        waitUntil(() -> adapter.getData().size() == 48);
        assertEquals("王小明", ((Approve) adapter.getData().get(0)).getUsername());

        // Scrolled to its end, the list asks for page 2 (the last 2 of 50 leaves).
        list.measure(0, 0);
        list.layout(0, 0, 480, 100000);
        waitUntil(() -> adapter.getData().size() == 50);
    }
}
