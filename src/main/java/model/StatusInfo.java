/*
 * Holds a status code, a type and a message; code and type are fixed at construction, while the
 * message may be set later and is null after the two-argument constructor.
 */
package model;

public class StatusInfo {

    private int code;

    private int type;

    private String message;

    public StatusInfo(int code, int type) {
        this.code = code;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public StatusInfo(int code, int type, String message) {
        this.code = code;
        this.type = type;
        this.message = message;
    }
}
