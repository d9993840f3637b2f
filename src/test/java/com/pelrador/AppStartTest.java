/*
 * Checks the app's start under Robolectric: launching the manifest's launcher must land on
 * LoginActivity with an EditText for the username and a visible 登录 text, and the cache must
 * receive the MESSAGE_TYPES list from the backend. The backend starts once for the class, and
 * every test ends with AppRun.newProcess so the manager singletons are rebuilt by the next test's
 * Application.
 */
package com.pelrador;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.pelrador.manager.CacheManger;
import com.pelrador.model.MessageType;
import com.pelrador.ui.activity.LoginActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import muguo.mygrowth.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: the manifest's launcher and Application, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @BeforeClass
    public static void backend() {
        AppRun.backend();
    }

    @After
    public void endApp() throws Exception {
        AppRun.newProcess();
    }

    @Test
    public void startsFromTheManifestOnTheLoginForm() throws Exception {
        Activity activity = AppRun.launch().get();
        assertEquals(LoginActivity.class, activity.getClass());
        assertTrue(activity.findViewById(R.id.login_username) instanceof EditText);
        assertTrue(AppRun.texts(activity.getWindow().getDecorView()).contains("登录"));
    }

    @Test
    public void cachesTheMessageTypesFromTheBackend() throws Exception {
        final TypeToken<List<MessageType>> type = new TypeToken<List<MessageType>>() {
        };
        // No activity is launched in this test, so the entry can only come from work done at the
        // app's start; waitFor polls the main looper until it lands and returns false after five
        // seconds, failing the assertion.
        assertTrue(AppRun.waitFor(() -> CacheManger.getInstance().get("MESSAGE_TYPES", type.getType()) != null, 5000));
        List<MessageType> types = CacheManger.getInstance().get("MESSAGE_TYPES", type.getType());
        // The count must match exactly, so any type added to or dropped from the backend's data
        // fails here.
        assertEquals(4, types.size());
    }
}
