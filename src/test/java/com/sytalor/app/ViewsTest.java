package com.sytalor.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalor.app.views.EditTextExtended;
import com.sytalor.app.views.PagerTabsView;
import com.sytalor.app.views.SurveyFieldView;
import com.sytalor.app.views.SwitchBoxView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The form views as a layout declares them, with the attributes they read. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void viewsTakeWhatTheLayoutDeclares() {
        EditTextExtended password = new EditTextExtended(context, attributes().addAttribute(R.attr.input_type, "password").build());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((EditText) password.findViewById(R.id.edit_text)).getInputType());

        // a field with no text attribute shows no text
        assertEquals("", new SurveyFieldView(context, attributes().build()).getText());

        PagerTabsView tabs = new PagerTabsView(context, attributes().addAttribute(R.attr.center_text_color, "#ff0000")
                .addAttribute(R.attr.side_text_color, "#0000ff").build());
        assertEquals(Color.RED, ((TextView) tabs.findViewById(R.id.center_tv)).getCurrentTextColor());
        assertEquals(Color.BLUE, ((TextView) tabs.findViewById(R.id.left_tv)).getCurrentTextColor());

        // new values replace the old ones
        SwitchBoxView switchBox = new SwitchBoxView(context, attributes().build());
        switchBox.setValues(new String[]{"Yes", "No"});
        switchBox.setValues(new String[]{"1", "2", "3"});
        LinearLayout items = switchBox.findViewById(R.id.switch_box);
        assertEquals(3, items.getChildCount());
        assertEquals("1", ((TextView) items.getChildAt(0)).getText().toString());
    }

    private static org.robolectric.android.AttributeSetBuilder attributes() {
        return Robolectric.buildAttributeSet();
    }
}
