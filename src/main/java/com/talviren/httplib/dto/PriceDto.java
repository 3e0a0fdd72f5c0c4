package com.talviren.httplib.dto;

/**
 * 策略价格
 */
public class PriceDto {

    private String expertName; // Expert name
    private Integer priceId; // 价格ID
    private String name; // 名称
    private Integer count; // 数量
    /**
     * A Double, so sums and products of prices are binary floating point and can show rounding,
     * for example 0.1 + 0.2 gives 0.30000000000000004.
     */
    private Double price;  // 价格

    /**
     * @return count
     */
    public Integer getCount() {
        return count;
    }

    /**
     * @return expertName
     */
    public String getExpertName() {
        return expertName;
    }

    /**
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * @return price
     */
    public Double getPrice() {
        return price;
    }

    /**
     * @return priceId
     */
    public Integer getPriceId() {
        return priceId;
    }

    /**
     * @param count
     */
    public void setCount(Integer count) {
        this.count = count;
    }

    /**
     * @param expertName
     */
    public void setExpertName(String expertName) {
        this.expertName = expertName;
    }

    /**
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param price
     */
    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     * @param priceId
     */
    public void setPriceId(Integer priceId) {
        this.priceId = priceId;
    }

}
