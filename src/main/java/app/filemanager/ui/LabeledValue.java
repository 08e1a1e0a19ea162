package app.filemanager.ui;

/**
 * Pairs a text label with its value.
 */
public class LabeledValue {
    public String label;
    public b0.a_2 value;
}
