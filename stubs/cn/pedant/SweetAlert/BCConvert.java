// Stand-in for a helper of a SweetAlert fork that is not served: full-width to half-width text.
package cn.pedant.SweetAlert;

public class BCConvert {
    /** Turns full-width characters into their half-width forms. */
    public static String ToDBC(String input) {
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] > '\uFF00' && chars[i] < '\uFF5F') {
                chars[i] = (char) (chars[i] - 65248);
            }
        }
        return new String(chars);
    }
}
