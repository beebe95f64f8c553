/*
 * Holds a risk's id, name and code; name can be set, but no reader for it is declared.
 */
package app.model;

public class Risk {
    private int id;
    private String name = "";
    private String code = "";

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
}
