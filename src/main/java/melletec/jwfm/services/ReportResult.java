/*
 * Holds a report's result as a list of ReportItem rows, an array of column identifiers and a total
 * count. The three values are independent, and nothing ties total or the column count to the
 * number of rows.
 */
package melletec.jwfm.services;

import java.util.List;

/**
 * 报表结果对象
 */
public class ReportResult {

    /**
     * 统计结果集
     */
    private List<ReportItem> result;
    public List<ReportItem> getResult() {
        return result;
    }

    public void setResult(List<ReportItem> result) {
        this.result = result;
    }
    /**
     * 列标识
     */
    private String[] Columns;
    public String[] getColumns() {
        return Columns;
    }

    public void setColumns(String[] columns) {
        Columns = columns;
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
}
