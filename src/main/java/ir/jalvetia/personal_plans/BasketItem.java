/*
 * Plain holder for one basket row, filled through its setters; the id starts at 0 and the text
 * fields at null until set.
 */
package ir.jalvetia.personal_plans;

/**
 * One shopping basket row.
 */
public class BasketItem {

    private int id = 0;
    private String name = null;
    /**
     * The amount is text, not a number, and its unit is kept apart in amountUnit.
     */
    private String amount = null;
    private String amountUnit = null;
    private String image = null;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmountUnit() {
        return amountUnit;
    }

    public void setAmountUnit(String amountUnit) {
        this.amountUnit = amountUnit;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
