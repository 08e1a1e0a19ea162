/*
 * Holds a label and an integer code, where code 0 counts as no code being set.
 */
package app.util;

public class StatusHolder
{
    String label="";
    int code=0;

    /**
     * @return code
     */
    public int getCode() {
        return code;
    }

    public boolean hasCode()
    {
        return code!=0;
    }

    public void setValues(String label, int code) {
        this.label = label;
        this.code = code;
    }
}
