/*
 * Static checks on EditText input for login and registration forms. Each reads the field's current
 * text and returns true when the input passes.
 */
package com.prinerix.studycar.util;

import android.widget.EditText;

public class CheckNumberNormalization {

    /**
     * Despite the name, returns true only when both fields have text; the text is not trimmed, so
     * a single space counts as input.
     */
    public static boolean checkInputDataIsEmpty(EditText inputNumView, EditText inputPassword){
        boolean result = false;
        if (inputNumView.getText().toString().equals("")){
            result = false;
        } else if (inputPassword.getText().toString().equals("")){
            result = false;
        } else{
            result = true;
        }
        return result;
    }

    public static boolean checkInputDataIsEmpty(EditText inputNumView){
        boolean result = false;
        if (inputNumView.getText().toString().equals("")){
            result = false;
        } else {
            result = true;
        }
        return result;
    }
    public static boolean checkInputPhoneNumNormlization(EditText inputData){
        boolean result = false;
        // The trimmed text must be exactly 11 characters, all digits: " 12345678901 " passes,
        // while "1234567890a" fails the pattern.
        String inputPhoneNum = inputData.getText().toString().trim();
        if (inputPhoneNum.length() != 11){
            result = false;
            return result;
        }
        if (!inputPhoneNum.matches("[0-9]+")){
            result = false;
            return result;
        }
        result = true;
        return result;
    }

    public static boolean checkInputPasswordSame(EditText inputPassword, EditText inputPassowrdAgain){
        boolean result = true;
        String password = inputPassword.getText().toString();
        String passwordAgain = inputPassowrdAgain.getText().toString();
        // Exact comparison with no trimming, so two empty fields count as matching.
        result = password.equals(passwordAgain);
        return result;
    }
}
