/*
 * Declares an activity whose only member is a static, shared and changeable language field.
 */
package com.valbemex.sa.android.activities;

import android.app.Activity;

public class QuestionnaireActivity extends Activity {

    // The language of the questionnaire being filled in; null when none is open.
    public static String langid;
}
