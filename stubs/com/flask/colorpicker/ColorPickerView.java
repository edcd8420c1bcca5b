/*
 * Stand-in for QuadFlask's colour-picker library (com.flask.colorpicker), which no registry
 * serves: only the wheel types the app names.
 */
package com.flask.colorpicker;

public class ColorPickerView {
    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }
}
