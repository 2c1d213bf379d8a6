/*
 * Holds a travel application before submission as a mutable bean on top of BaseApplicationBill:
 * route, dates, day count, budget lines, booking lists and fellow passengers. The constructor sets
 * the base type to 0 on every new instance. All other fields start empty and are filled through
 * plain setters that do no checks.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/**
 * 出差申请单
 *
 */
public class TravelApplicationBill extends BaseApplicationBill {
    private String startAddressCity;
    private String evectionCity;
    /**
     * Budget lines hold Budget elements; the list is null until set, and its getter returns the
     * stored reference.
     */
    private List<Budget> costBudgets;
    private long startDate;
    private long leaveDate;
    /**
     * Stored as given rather than computed from startDate and leaveDate.
     */
    private int evectionDayNumber;

    private String evectionCityCode;
    private boolean ifAdvance;
    private String startAddressCode;
    /**
     * travelBook holds WriteOffCashAdvanceBill items while travelBooks holds NewTravelBookDTO
     * items. The names differ by one letter, so choose the accessor by element type.
     */
    private List<WriteOffCashAdvanceBill> travelBook;
    private List<NewTravelBookDTO> travelBooks;
    /**
     * Fellow passengers are kept as one String of user ids rather than a list, and the string is
     * not split or parsed here.
     */
    private String passengerUserIds;
    private String id;

    /**
     * Sets type 0 through the base setter before any other field is filled. TravelExpenseClaimBill
     * sets 3 the same way, so instances of the two classes carry different type values.
     */
    public TravelApplicationBill() {
        setType(0);
    }

    public String getStartAddressCity() {
        return startAddressCity;
    }

    public void setStartAddressCity(String startAddressCity) {
        this.startAddressCity = startAddressCity;
    }

    public String getEvectionCity() {
        return evectionCity;
    }

    public void setEvectionCity(String evectionCity) {
        this.evectionCity = evectionCity;
    }

    public List<Budget> getCostBudgets() {
        return costBudgets;
    }

    public void setCostBudgets(List<Budget> costBudgets) {
        this.costBudgets = costBudgets;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getLeaveDate() {
        return leaveDate;
    }

    public void setLeaveDate(long leaveDate) {
        this.leaveDate = leaveDate;
    }

    public int getEvectionDayNumber() {
        return evectionDayNumber;
    }

    public void setEvectionDayNumber(int evectionDayNumber) {
        this.evectionDayNumber = evectionDayNumber;
    }

    public String getEvectionCityCode() {
        return evectionCityCode;
    }

    public void setEvectionCityCode(String evectionCityCode) {
        this.evectionCityCode = evectionCityCode;
    }

    public boolean isIfAdvance() {
        return ifAdvance;
    }

    public void setIfAdvance(boolean ifAdvance) {
        this.ifAdvance = ifAdvance;
    }

    public String getStartAddressCode() {
        return startAddressCode;
    }

    public void setStartAddressCode(String startAddressCode) {
        this.startAddressCode = startAddressCode;
    }

    public List<WriteOffCashAdvanceBill> getTravelBook() {
        return travelBook;
    }

    public void setTravelBook(List<WriteOffCashAdvanceBill> travelBook) {
        this.travelBook = travelBook;
    }

    public List<NewTravelBookDTO> getTravelBooks() {
        return travelBooks;
    }

    public void setTravelBooks(List<NewTravelBookDTO> travelBooks) {
        this.travelBooks = travelBooks;
    }

    public String getPassengerUserIds() {
        return passengerUserIds;
    }

    public void setPassengerUserIds(String passengerUserIds) {
        this.passengerUserIds = passengerUserIds;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
