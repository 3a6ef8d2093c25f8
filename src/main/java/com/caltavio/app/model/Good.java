/*
 * Model subclass with twenty private fields and getters and setters that pass values through. The
 * one exception is getThumburl, which replaces a null thumburl with "" and stores it. The fields
 * mix types: parent_id and num_sent are String, the other ids and counts are int, and the prices
 * are float.
 */
package com.caltavio.app.model;

public class Good extends Model {

    /**
     * order_goods_id	int	订单商品ID
     * oid	int	订单ID
     * pid	int	商品ID
     * goods_id	int	商品标识
     * pname	String	商品名称
     * psn	String	商品编码
     * pnumber	int	商品购买数量
     * market_price	float	商品市面价格
     * price	float	商品现价
     * specid	int	商品规格ID
     * specname	String	商品规格名称
     * subtotal	int	商品会返小计
     * totalrank	int	商品会返总计
     * thumburl	String	商品缩略图地址
     * ext_code	String	商品额外编号
     * parent_id	String	父商品ID
     * is_real	int	是否真实商品
     * is_gift	int	商品是否赠品
     * num_sent	String	已发货的数量
     */

    private String num_sent;
    private int is_real;
    private String ext_code;
    /**
     * parent_id is a String while pid, goods_id and oid are int, so comparing them needs a
     * conversion; "12".equals(12) is false.
     */
    private String parent_id;
    private int is_gift;
    /**
     * is_commented is a plain int and reads as 0 until set.
     */
    private int is_commented;
    private int order_goods_id;
    private int oid;
    private int goods_id;
    private String pname;
    private String psn;
    private int pnumber;
    /**
     * market_price and price are float and are kept independently; nothing here checks one against
     * the other.
     */
    private float market_price;
    private float price;
    private String thumburl;
    private int specid;
    private String specname;
    /**
     * subtotal and totalrank are int, so fractional values cannot be held.
     */
    private int subtotal;
    private int totalrank;
    private int pid;


    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getOrder_goods_id() {
        return order_goods_id;
    }

    public void setOrder_goods_id(int order_goods_id) {
        this.order_goods_id = order_goods_id;
    }

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getPsn() {
        return psn;
    }

    public void setPsn(String psn) {
        this.psn = psn;
    }

    public int getPnumber() {
        return pnumber;
    }

    public void setPnumber(int pnumber) {
        this.pnumber = pnumber;
    }

    public float getMarket_price() {
        return market_price;
    }

    public void setMarket_price(float market_price) {
        this.market_price = market_price;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getSpecid() {
        return specid;
    }

    public void setSpecid(int specid) {
        this.specid = specid;
    }

    public String getSpecname() {
        return specname;
    }

    public void setSpecname(String specname) {
        this.specname = specname;
    }

    /**
     * Returns the raw String. Arithmetic on it needs parsing: Integer.parseInt("3") gives 3, and
     * parsing throws NumberFormatException on non-numeric text such as "" or on null.
     */
    public String getNum_sent() {
        return num_sent;
    }

    public void setNum_sent(String num_sent) {
        this.num_sent = num_sent;
    }

    public int getIs_real() {
        return is_real;
    }

    public void setIs_real(int is_real) {
        this.is_real = is_real;
    }

    public String getExt_code() {
        return ext_code;
    }

    public void setExt_code(String ext_code) {
        this.ext_code = ext_code;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public int getIs_gift() {
        return is_gift;
    }

    public void setIs_gift(int is_gift) {
        this.is_gift = is_gift;
    }

    public int getIs_commented() {
        return is_commented;
    }

    public void setIs_commented(int is_commented) {
        this.is_commented = is_commented;
    }

    /**
     * Unlike the other getters, this one writes. A null thumburl is replaced by "" and kept, so
     * after the first call the field is not null unless setThumburl(null) is called again, and
     * callers can use the result without a null check.
     */
    public String getThumburl() {
        if (thumburl == null)
            thumburl = "";
        return thumburl;
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }

    public int getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(int subtotal) {
        this.subtotal = subtotal;
    }

    public int getTotalrank() {
        return totalrank;
    }

    public void setTotalrank(int totalrank) {
        this.totalrank = totalrank;
    }

}
