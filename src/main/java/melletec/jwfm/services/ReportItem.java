/*
 * Holds one row of a statistics report: an object name, a total and an int array of values.
 */
package melletec.jwfm.services;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "reportItem")
public class ReportItem {

    /**
     * 统计对象名称
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 总数
     */
    private int total;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * 统计值
     */
    private int[] vals;

    /**
     * Returns the stored array itself, so changes made to it show up in this object, and nothing
     * checks that the values add up to total.
     */
    public int[] getVals() {
        return vals;
    }

    public void setVals(int[] vals) {
        this.vals = vals;
    }
}
