/*
 * Holds one tree node: its own id, a parent id, a label and several more string values. Each field
 * is tagged with a field annotation kept at runtime, so code can find a field through reflection
 * by its annotation instead of by its name.
 */
package com.braravik.salesplus.contactsbean;

public class FileBean {
    /**
     * Sets every field except length, which keeps the int default of 0 until something else
     * assigns it.
     */
    public FileBean(int _id, int parentId, String name, String url, String type, String unum, String bnum,
                    String jobname) {
        this._id = _id;
        this.parentId = parentId;
        this.name = name;
        this.url = url;
        this.type=type;
        this.unum=unum;
        this.bnum=bnum;
        this.jobname=jobname;
    }
   /**
    * All annotations below have RUNTIME retention and FIELD target, so they stay readable through
    * reflection on this class.
    */
   @TreeNodeId
    private int _id;
    @TreeNodePid
    private int parentId;
    @TreeNodeLabel
    private String name;
    private long length;
    @TreeNodeUrl
    private String url;
    @TreeNodeType
    private String type;
    @TreeNodeUnum
    private String unum;
    @TreeNodeBnum
    private String bnum;
    @TreeNodeJobName
   private String jobname;
}
