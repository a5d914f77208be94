package com.melrara.api.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskExecutorTest {

    @Test
    public void workRunsInTheBackgroundAndItsResultComesBackOnTheMainThread() throws Exception {
        Thread main = Thread.currentThread();
        Thread[] ran = new Thread[2];
        Object[] result = new Object[1];
        CountDownLatch done = new CountDownLatch(1);
        TaskExecutor.getInstance().execute(new TaskExecutor.AsyncCallback() {
            @Override
            public Object doInBackground() {
                ran[0] = Thread.currentThread();
                done.countDown();
                return "rows";
            }

            @Override
            public void onPostExecute(Object r) {
                ran[1] = Thread.currentThread();
                result[0] = r;
            }
        });
        done.await(5, TimeUnit.SECONDS);
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotSame(main, ran[0]);
        assertSame(main, ran[1]);
        assertEquals("rows", result[0]);
    }
}
