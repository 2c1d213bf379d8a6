/*
 * Groups the expense records of one category on a claim-bill detail, pairing the group name and
 * currency code with a stored total and the list of records.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/**
 * 报销单详情中按费用类别分组的费用记录及其合计。
 */
public class BookData extends BaseModel {
    private String name;
    /** 币种代码 */
    private String code;
    /**
     * The total is stored as given and is never derived from books here, so whoever fills the
     * group sets both and keeps them consistent.
     */
    private double amount;
    private List<Book> books;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public List<Book> getBooks() {
        return books;
    }

    public void setBooks(List<Book> books) {
        this.books = books;
    }
}
