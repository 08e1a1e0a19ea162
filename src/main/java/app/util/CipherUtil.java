/*
 * Turns a stored string back into text. decryptString splits its input into a body and a
 * 7-character tail and runs both through caesarDecode, HashUtils.reverse and Base64 decoding. The
 * decoded tail chooses between two orders of those steps for the body.
 */
package app.util;

public abstract class CipherUtil {
    public static String decryptString(String sInput, String sKey)
    {
        // Input shorter than 7 characters makes substring throw.
        String sTailString = HashUtils.reverse(caesarDecode(sInput.substring(sInput.length() - 7)));
        String sBody = HashUtils.reverse(caesarDecode(sInput.substring(0, sInput.length() - 7)));
        String sTail = Base64Util.decodeBase64(sTailString);

        if (Base64Util.decodeBase64(HashUtils.reverse(caesarDecode("321WLmT"))).equals(sTail))
        {
            return Base64Util.decodeBase64(sBody);
        }
        return Base64Util.decodeBase64(caesarDecode(HashUtils.reverse(sInput.substring(0, sInput.length() - 7))));
    }

    public static String caesarDecode(String sInput)
    {
        // Four characters is the minimum: three shift digits and at least one payload character.
        if (sInput == null  || sInput.length() <4)
        {
            return "";
        }

        // The first three characters give the shifts, cycled over the payload. For example,
        // "123bdf" shifts by 1, 2 and 3 and yields "abc".
        int[] shift = new int[3];
        for (int i =0; i <3; i++)
        {
            shift[i] = sInput.charAt(i) - '0';
        }

        StringBuilder sb = new StringBuilder();
        int sft_index = 0;
        for (int i = 3; i < sInput.length(); i++)
        {
            char ch = sInput.charAt(i);
            boolean bUpper = ch >= 'A' && ch <= 'Z';
            boolean bLower = ch >= 'a' && ch <= 'z';
            boolean bDigit = ch >= '0' && ch <= '9';


            // Letters are shifted back within their own case and wrap around, so 'a' shifted by 2
            // becomes 'y'.
            if (bUpper || bLower) //upper or lower case
            {
                int startCh = (bUpper)?'A':'a';
                int stdIndex = ch - startCh;
                stdIndex -= shift[sft_index];

                if (stdIndex <0)
                    stdIndex+=26;

                ch = (char)(stdIndex + startCh);
            }

            // Digits wrap modulo 10, so '0' shifted by 1 becomes '9'.
            if (bDigit)
            {
                int nDigit = ch - '0';
                nDigit-= shift[sft_index];
                if (nDigit <0)
                    nDigit+=10;
                ch = (char)(nDigit +'0');
            }

            // Any other character is copied unchanged but still uses up a shift slot.
            sb.append(Character.toString(ch));
            sft_index++;
            sft_index %=3;
        }
        return sb.toString();
    }
}
