/*
 * Part of the cloud server replacement (see CloudServer): an error answer, with a code of the
 * app's ErrorCode.
 */
package localserver;

class Fail extends Exception {
    static final int PARAMS = -100;
    static final int NO_DATA = -102;
    static final int TOKEN = -110;

    final int code;

    Fail(int code, String desc) {
        super(desc);
        this.code = code;
    }
}
