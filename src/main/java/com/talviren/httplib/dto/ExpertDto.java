/*
 * Plain Serializable data holder for one expert's profile and trading statistics. Ids are Integer,
 * and every other value, including figures such as profit and drawdown, is kept as a String. The
 * class does no parsing, rounding or validation. Each getter returns exactly what its setter last
 * stored, or null if it was never set. Because it is Serializable, an instance can pass through
 * Java serialization, for example as an Intent extra.
 */
package com.talviren.httplib.dto;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field changes it, and instances serialized earlier then fail to deserialize.
 */
public class ExpertDto implements Serializable {

    /**
     * Integer rather than int, so a missing id stays null, and unboxing it into an int throws
     * NullPointerException.
     */
    private Integer expertId; // Expert ID
    /**
     * Follows the same nullable Integer rule as expertId.
     */
    private Integer typeId; // 类型
    private String name; // 名字
    private String intro; // 简介
    private String headImg; // 头像
    /**
     * Kept as text, so any sum or comparison needs parsing first: Double.parseDouble("12.50")
     * gives 12.5, while a null value throws NullPointerException and non-numeric text throws
     * NumberFormatException.
     */
    private String totalNetProfit; // 净利润
    private String grossProfit; // 总毛利
    private String grossLoss; // 总亏损
    private String profitFactor; // 利润因子
    private String expectedPayoff; // 预期回报
    private String absoluteDrawdown; // 绝对缩手
    private String maximalDrawdown; // 最大缩手
    /**
     * Counts are text too, so sorting them as strings puts "10" before "9", because '1' sorts
     * before '9'.
     */
    private String totalTrades; // 总交易量
    private String shortPositions; // 空单
    private String longPositions; // 多单
    private String profitTrades; // 盈利
    private String lossTrades; // 亏损
    private String largestProfitTrade; // 最大盈利
    private String largestLossTrade; // 最大亏损
    private String averageProfitTrade; // 平均盈利
    private String averageLossTrade; // 平均亏损
    /**
     * Number formatting, such as decimal places, is whatever the setter received; nothing here
     * normalizes it.
     */
    private String maximumConsecutiveWins; // 最大连赢次数
    private String maximumConsecutiveLosses; // 最大连输次数
    private String maximalConsecutiveProfit; // 最大连赢利润
    private String maximalConsecutiveLoss; // 最大连输亏损
    private String averageConsecutiveWins; // 平均连赢次数
    private String averageConsecutiveLosses; // 平均连输次数
    /**
     * Stored verbatim like headImg; no path or URI check happens here.
     */
    private String tradeImg; // 交易图表
    /**
     * Declared last among the fields, while the accessors below follow alphabetical order instead
     * of field order.
     */
    private String relativeDrawdown; // 相对回撤

    /**
     * @return absoluteDrawdown
     */
    public String getAbsoluteDrawdown() {
        return absoluteDrawdown;
    }

    /**
     * @return averageConsecutiveLosses
     */
    public String getAverageConsecutiveLosses() {
        return averageConsecutiveLosses;
    }

    /**
     * @return averageConsecutiveWins
     */
    public String getAverageConsecutiveWins() {
        return averageConsecutiveWins;
    }

    /**
     * @return averageLossTrade
     */
    public String getAverageLossTrade() {
        return averageLossTrade;
    }

    /**
     * @return averageProfitTrade
     */
    public String getAverageProfitTrade() {
        return averageProfitTrade;
    }

    /**
     * @return expectedPayoff
     */
    public String getExpectedPayoff() {
        return expectedPayoff;
    }

    /**
     * @return expertId
     */
    public Integer getExpertId() {
        // Returns the boxed id; compare two ids with equals, because == on Integer compares
        // references outside the small cached range of -128 to 127.
        return expertId;
    }

    /**
     * @return grossLoss
     */
    public String getGrossLoss() {
        return grossLoss;
    }

    /**
     * @return grossProfit
     */
    public String getGrossProfit() {
        return grossProfit;
    }

    /**
     * @return headImg
     */
    public String getHeadImg() {
        return headImg;
    }

    /**
     * @return intro
     */
    public String getIntro() {
        return intro;
    }

    /**
     * @return largestLossTrade
     */
    public String getLargestLossTrade() {
        return largestLossTrade;
    }

    /**
     * @return largestProfitTrade
     */
    public String getLargestProfitTrade() {
        return largestProfitTrade;
    }

    /**
     * @return longPositions
     */
    public String getLongPositions() {
        return longPositions;
    }

    /**
     * @return lossTrades
     */
    public String getLossTrades() {
        return lossTrades;
    }

    /**
     * @return maximalConsecutiveLoss
     */
    public String getMaximalConsecutiveLoss() {
        return maximalConsecutiveLoss;
    }

    /**
     * @return maximalConsecutiveProfit
     */
    public String getMaximalConsecutiveProfit() {
        return maximalConsecutiveProfit;
    }

    /**
     * @return maximalDrawdown
     */
    public String getMaximalDrawdown() {
        return maximalDrawdown;
    }

    /**
     * @return maximumConsecutiveLosses
     */
    public String getMaximumConsecutiveLosses() {
        return maximumConsecutiveLosses;
    }

    /**
     * @return maximumConsecutiveWins
     */
    public String getMaximumConsecutiveWins() {
        return maximumConsecutiveWins;
    }

    /**
     * @return name
     */
    public String getName() {
        // Returns null if setName was never called.
        return name;
    }

    /**
     * @return profitFactor
     */
    public String getProfitFactor() {
        // Returns the text as stored; no value is derived from other fields here.
        return profitFactor;
    }

    /**
     * @return profitTrades
     */
    public String getProfitTrades() {
        return profitTrades;
    }

    /**
     * @return relativeDrawdown
     */
    public String getRelativeDrawdown() {
        return relativeDrawdown;
    }

    /**
     * @return shortPositions
     */
    public String getShortPositions() {
        return shortPositions;
    }

    /**
     * @return totalNetProfit
     */
    public String getTotalNetProfit() {
        return totalNetProfit;
    }

    /**
     * @return totalTrades
     */
    public String getTotalTrades() {
        return totalTrades;
    }

    /**
     * @return tradeImg
     */
    public String getTradeImg() {
        // Returns the stored string unchanged.
        return tradeImg;
    }

    /**
     * @return typeId
     */
    public Integer getTypeId() {
        return typeId;
    }

    /**
     * @param absoluteDrawdown
     */
    public void setAbsoluteDrawdown(String absoluteDrawdown) {
        // Setters take any String, including null or empty, and overwrite the previous value
        // without checks.
        this.absoluteDrawdown = absoluteDrawdown;
    }

    /**
     * @param averageConsecutiveLosses
     */
    public void setAverageConsecutiveLosses(String averageConsecutiveLosses) {
        this.averageConsecutiveLosses = averageConsecutiveLosses;
    }

    /**
     * @param averageConsecutiveWins
     */
    public void setAverageConsecutiveWins(String averageConsecutiveWins) {
        this.averageConsecutiveWins = averageConsecutiveWins;
    }

    /**
     * @param averageLossTrade
     */
    public void setAverageLossTrade(String averageLossTrade) {
        this.averageLossTrade = averageLossTrade;
    }

    /**
     * @param averageProfitTrade
     */
    public void setAverageProfitTrade(String averageProfitTrade) {
        this.averageProfitTrade = averageProfitTrade;
    }

    /**
     * @param expectedPayoff
     */
    public void setExpectedPayoff(String expectedPayoff) {
        this.expectedPayoff = expectedPayoff;
    }

    /**
     * @param expertId
     */
    public void setExpertId(Integer expertId) {
        // Accepts null, which clears the id.
        this.expertId = expertId;
    }

    /**
     * @param grossLoss
     */
    public void setGrossLoss(String grossLoss) {
        this.grossLoss = grossLoss;
    }

    /**
     * @param grossProfit
     */
    public void setGrossProfit(String grossProfit) {
        this.grossProfit = grossProfit;
    }

    /**
     * @param headImg
     */
    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    /**
     * @param intro
     */
    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * @param largestLossTrade
     */
    public void setLargestLossTrade(String largestLossTrade) {
        this.largestLossTrade = largestLossTrade;
    }

    /**
     * @param largestProfitTrade
     */
    public void setLargestProfitTrade(String largestProfitTrade) {
        this.largestProfitTrade = largestProfitTrade;
    }

    /**
     * @param longPositions
     */
    public void setLongPositions(String longPositions) {
        this.longPositions = longPositions;
    }

    /**
     * @param lossTrades
     */
    public void setLossTrades(String lossTrades) {
        this.lossTrades = lossTrades;
    }

    /**
     * @param maximalConsecutiveLoss
     */
    public void setMaximalConsecutiveLoss(String maximalConsecutiveLoss) {
        this.maximalConsecutiveLoss = maximalConsecutiveLoss;
    }

    /**
     * @param maximalConsecutiveProfit
     */
    public void setMaximalConsecutiveProfit(String maximalConsecutiveProfit) {
        this.maximalConsecutiveProfit = maximalConsecutiveProfit;
    }

    /**
     * @param maximalDrawdown
     */
    public void setMaximalDrawdown(String maximalDrawdown) {
        this.maximalDrawdown = maximalDrawdown;
    }

    /**
     * @param maximumConsecutiveLosses
     */
    public void setMaximumConsecutiveLosses(String maximumConsecutiveLosses) {
        this.maximumConsecutiveLosses = maximumConsecutiveLosses;
    }

    /**
     * @param maximumConsecutiveWins
     */
    public void setMaximumConsecutiveWins(String maximumConsecutiveWins) {
        this.maximumConsecutiveWins = maximumConsecutiveWins;
    }

    /**
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param profitFactor
     */
    public void setProfitFactor(String profitFactor) {
        this.profitFactor = profitFactor;
    }

    /**
     * @param profitTrades
     */
    public void setProfitTrades(String profitTrades) {
        this.profitTrades = profitTrades;
    }

    /**
     * @param relativeDrawdown
     */
    public void setRelativeDrawdown(String relativeDrawdown) {
        this.relativeDrawdown = relativeDrawdown;
    }

    /**
     * @param shortPositions
     */
    public void setShortPositions(String shortPositions) {
        this.shortPositions = shortPositions;
    }

    /**
     * @param totalNetProfit
     */
    public void setTotalNetProfit(String totalNetProfit) {
        this.totalNetProfit = totalNetProfit;
    }

    /**
     * @param totalTrades
     */
    public void setTotalTrades(String totalTrades) {
        this.totalTrades = totalTrades;
    }

    /**
     * @param tradeImg
     */
    public void setTradeImg(String tradeImg) {
        this.tradeImg = tradeImg;
    }

    /**
     * @param typeId
     */
    public void setTypeId(Integer typeId) {
        // Like the others, it only assigns the field and triggers no further update.
        this.typeId = typeId;
    }

}
