package com.solmera.ngage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.solmera.ngage.stub.StubServer;
import com.solmera.ngage.ui.activity.BoardActivity;
import com.solmera.ngage.ui.activity.RegisterActivity;
import com.solmera.ngage.util.Helper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 2: registration with organisation and unique id, then the language. */
public class RegistrationTest extends AppTestBase {

    private Activity open() {
        return host.open(new Intent(host.app, RegisterActivity.class));
    }

    private void next(Activity a, String org, String code) {
        ((EditText) a.findViewById(R.id.org_Input)).setText(org);
        ((EditText) a.findViewById(R.id.mobile_Input)).setText(code);
        a.findViewById(R.id.next_Btn).performClick();
        host.settle();
    }

    private String error(Activity a) {
        return ((TextView) a.findViewById(R.id.errorMsg_TextView)).getText().toString();
    }

    private String register(Activity a) {
        a.findViewById(R.id.register_Btn).performClick();
        host.settle();
        return error(a);
    }

    private void choose(Activity a, int position) {
        ((Spinner) a.findViewById(R.id.language_spinner)).setSelection(position);
        host.settle();
    }

    @Test
    public void registersInChosenLanguageAndOpensBoard() {
        StubServer.Language de = new StubServer.Language();
        de.id = 3;
        de.name = "Deutsch";
        server.org("DemoCorp").languages.add(de);
        Activity a = open();
        next(a, "DemoCorp", "EMP001");
        Spinner spinner = a.findViewById(R.id.language_spinner);
        assertEquals(3, spinner.getAdapter().getCount());
        choose(a, 2);
        assertEquals("Deutsch", ((TextView) spinner.getSelectedView().findViewById(R.id.textView)).getText());

        // settle returns the last activity opened, so the check below passes only if pressing
        // register started the board.
        a.findViewById(R.id.register_Btn).performClick();
        assertTrue(host.settle() instanceof BoardActivity);
        assertTrue(a.isFinishing());
        SharedPreferences p = Helper.pref(host.app);
        assertEquals("DemoCorp", p.getString("clientName", null));
        assertEquals("EMP001", p.getString("mobile", null));
        // The chosen language is stored as text ("3"), not as an int.
        assertEquals("3", p.getString("languageId", null));
        assertTrue(p.getBoolean("userVerified", false));
        assertNotNull(p.getString("CATEGORY_INFO", null));
        StubServer.User u = server.org("DemoCorp").users.get(0);
        assertTrue(u.registered);
        assertEquals(3, u.languageId);
    }

    @Test
    public void refusesEmptyFieldsAndIdsOverHundredCharacters() {
        Activity a = open();
        next(a, "  ", "EMP001");
        assertEquals("Please enter both org name and unique id to register", ShadowToast.getTextOfLatestToast());
        next(a, "DemoCorp", "");
        assertEquals("Please enter both org name and unique id to register", ShadowToast.getTextOfLatestToast());
        // new char[100] holds 100 NUL chars, each replaced by 'E', so this is a 100-character id;
        // hundred + "1" has 101 and is refused.
        String hundred = new String(new char[100]).replace('\0', 'E');
        next(a, "DemoCorp", hundred + "1");
        assertEquals("Please enter a valid unique id to register", ShadowToast.getTextOfLatestToast());
        // A refused id keeps the screen on its first step, so the language spinner does not exist
        // yet.
        assertNull(a.findViewById(R.id.language_spinner));
        next(a, "DemoCorp", hundred);
        assertNotNull(a.findViewById(R.id.language_spinner));
    }

    @Test
    public void showsTheTextOfEachRefusal() {
        Activity a = open();
        next(a, "NoSuchCorp", "EMP001");
        assertEquals("Something is wrong... Please check your organisation name", error(a));
        // The register button can still be pressed after the organisation check failed, and its
        // press replaces the error text.
        assertEquals("Organisation is not registered.", register(a));

        a = open();
        next(a, "DemoCorp", "EMP999");
        assertEquals("Unique Id is not registered. Please contact your HR department.", register(a));

        a = open();
        next(a, "DemoCorp", "EMP001");
        choose(a, 1);
        server.org("DemoCorp").languages.remove(1);
        assertEquals("This language is not available for your organisation.", register(a));
        assertFalse(Helper.pref(host.app).getBoolean("userVerified", false));
        assertFalse(server.org("DemoCorp").users.get(0).registered);
    }
}
