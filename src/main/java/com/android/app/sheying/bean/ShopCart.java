/*
 * A cart that keeps dishes and coupons in maps keyed by id. It tracks a running dish total and
 * coupon total rather than summing the maps. The dish methods change counts through
 * CaipinBean.addNum and minusNum and shift the dish total by the price. minusCaipin and
 * deleteCaipin then call updateDiscounts, which drops coupons whose minimum is no longer met.
 * addDiscount applies a coupon only when the net total reaches its minimum, and getTotalprice
 * gives dishes minus coupons rounded to two places. getClone copies both maps through
 * serialization.
 */
package com.android.app.sheying.bean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 购物车实体类 主要有餐品和优惠券
 * 
 */
public class ShopCart implements Serializable {

	private HashMap<String, DiscountBean> discounts ;
	private HashMap<String, CaipinBean> caipins ;
	/**
	 * Written only by getTotalprice; getClone carries the last value over.
	 */
	private double totalprice = 0;
	
	private double caipinPrice = 0;
	private double discountPrice = 0;
	
	public ShopCart() {
		discounts = new HashMap<String, DiscountBean>();
		caipins = new HashMap<String, CaipinBean>();
		totalprice = 0;
		caipinPrice = 0;
		discountPrice = 0;
	}

	/**
	 * Returns null when no dish has that id.
	 */
	public CaipinBean getCaipinById(String caipinId) {
		if (caipins.containsKey(caipinId)) {
			return caipins.get(caipinId);
		}
		return null;
	}

	public boolean hasCaipin(String caipinId) {
		return caipins.containsKey(caipinId);
	}

	/**
	 * 
	 * 获取餐品的总种类
	 * 
	 */
	public String getCaipinTotalNum() {
		// Counts kinds of dishes, not units: two of one dish and one of another give "2".
		return caipins.size() + "";
	}

	/**
	 * 
	 * 添加餐品
	 * 
	 * @return 添加后该餐品的数量
	 * 
	 */
	public String addCaipin(CaipinBean caipin) {
		String num = "0";
		if (caipin != null) {
			String id = caipin.getId();
			// A dish already in the cart has its stored bean's count raised, and the bean passed
			// in is left alone. A new dish stores the passed bean itself, so its count goes from
			// "0" to "1".
			if (caipins.containsKey(id)) {
				CaipinBean bean = caipins.get(id);
				num = bean.addNum();
				caipins.put(id, bean);
			} else {
				num = caipin.addNum();
				caipins.put(id, caipin);
			}
			// Uses the passed bean's price on every call. For example, adding a 12.5 dish twice
			// raises caipinPrice by 25.0.
			caipinPrice += Double.parseDouble(caipin.getPrice());
		}
		return num;
	}

	/**
	 * 
	 * 减去餐品
	 * 
	 * @return 减少后该餐品的数量
	 * 
	 */
	public String minusCaipin(CaipinBean caipin) {
		String num = "0";
		if (caipin != null) {
			String id = caipin.getId();
			if (caipins.containsKey(id)) {
				CaipinBean bean = caipins.get(id);
				num = bean.minusNum();
				// A dish whose count reaches "0" is removed, so hasCaipin returns false for it
				// afterwards.
				if ("0".equals(num)) {
					caipins.remove(id);
				} else {
					caipins.put(id, bean);
				}
				caipinPrice -= Double.parseDouble(caipin.getPrice());
				caipinPrice =caipinPrice>=0?caipinPrice:0;
				// The dish total has just dropped, so coupons whose minimum is no longer met are
				// removed.
				updateDiscounts();
			}
		}
		return num;
	}

	/**
	 * 
	 * 删除餐品
	 * 
	 * @return 删除后该餐品的数量，即"0"
	 * 
	 */
	public String deleteCaipin(CaipinBean caipin) {
		String num = "0";
		if (caipin != null) {
			String id = caipin.getId();
			if (caipins.containsKey(id)) {
				// The stored dish holds the count that was added, whichever bean is passed.
				CaipinBean stored = caipins.get(id);
				double currentprice = Double.parseDouble(stored.getPrice());
				int currentnum = Integer.parseInt(stored.getNum());
				// Removes the dish's whole amount at once; for example, a price of 8 with a count
				// of 3 takes 24 off.
				double currentCaipinTotal = currentprice * currentnum;
				caipinPrice -= currentCaipinTotal;
				caipinPrice =caipinPrice>=0?caipinPrice:0;
				caipins.remove(id);
				updateDiscounts();
			}
		}
		// Returns "0" whether or not the dish was in the cart.
		return num;
	}

	public int getDiscountCount() {
		return discounts != null?discounts.size():0;
	}

	private void updateDiscounts() {
		if (discounts != null && discounts.size() > 0) {
			// The loop works on a copy of the values because it removes entries from discounts,
			// and removing them while iterating the map's own view would throw
			// ConcurrentModificationException.
			List<DiscountBean> dises = new ArrayList<DiscountBean>(
					discounts.values());
			for (DiscountBean discountBean : dises) {
				String id = discountBean.getId();
				double use = Double.parseDouble(discountBean
						.getOrderMinMoney());
				double value = Double.parseDouble(discountBean.getValue());
				// A coupon stays while the dishes still reach its minimum.
				if (caipinPrice < use) {
					discountBean.setChecked("false");
					discounts.remove(id);
					// For example, with a coupon minimum of 50, dishes falling from 60 to 45
					// remove that coupon and take its value off discountPrice.
					discountPrice -= value;
				}
			}
		}
	}

	/**
	 * 添加一个优惠卷
	 * @param bean
	 * @return 返回false：添加失败
	 */
	public boolean addDiscount(DiscountBean bean) {
		boolean added = false;
		String type = bean.getType();
		// Only types "1" and "4" can be applied; others are refused, and a coupon already in the
		// cart is not counted again.
		if ("1".equals(type) || "4".equals(type)) {
			String id = bean.getId();
			double use = Double.parseDouble(bean.getOrderMinMoney());
			double value = Double.parseDouble(bean.getValue());
			if (discounts.containsKey(id)) {
				added = true;
			} else if (getTotalprice() >= use && caipinPrice != 0) {
				discountPrice += value; 
				bean.setChecked("true");
				discounts.put(id, bean);
				added = true;
			}
		} 
		return added;
	}

	/**
	 * 
	 * @param bean
	 * @return 返回false：操作失败
	 */
	public boolean minusDiscount(DiscountBean bean) {
		// Returns true for type "1" or "4" even when the coupon was not in the cart. discountPrice
		// is clamped at 0 rather than going negative.
		String type = bean.getType();
		if ("1".equals(type) || "4".equals(type)) {
			bean.setChecked("false");
			discounts.remove(bean.getId());
			double value = Double.parseDouble(bean.getValue());
			if (discountPrice < value) {
				discountPrice = 0;
			} else{
				discountPrice -= value; 
			}
			return true;
		} 
		return false;
	}

	public DiscountBean getDiscountById(String dicountId) {
		if (discounts.containsKey(dicountId)) {
			return discounts.get(dicountId);
		}
		return null;
	}

	public boolean hasDiscount(String dicountId) {
		return discounts.containsKey(dicountId);
	}
	
	/**
	 * 
	 * 返回的是2位小数的总金额 
	 * 
	 * @return
	 */
	public double getTotalprice() {
		// For example, dishes at 35.5 and coupons at 10 give 25.5, which is stored in totalprice
		// before rounding.
		totalprice = caipinPrice - discountPrice;
		return getDoublePrice(totalprice);
	}
	
	public List<DiscountBean> getDiscounts(){
		List<DiscountBean> list = new ArrayList<DiscountBean>(discounts.values());
		// Each call builds a new list in random order, so callers cannot rely on the order; the
		// beans in it are the same objects the cart holds.
		Collections.shuffle(list);
		return list;
	}
	public List<CaipinBean> getCaipins(){
		List<CaipinBean> list = new ArrayList<CaipinBean>(caipins.values());
		Collections.shuffle(list);
		return list;
	}

	public double getCaipinPrice() {
		return getDoublePrice(caipinPrice);
	}

	public double getDiscountPrice() {
		return getDoublePrice(discountPrice);
	}

	private double getDoublePrice(double price){
		// Rounds half-up to two decimals; for example, 7.456 becomes 7.46.
		BigDecimal bg = new BigDecimal(price);
		double f1 = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		return f1;
	}
	
	/**
     * clone
     * @return ShopCart
     */
    public ShopCart getClone() {
        // The constructor's empty maps are replaced right away by copies of this cart's maps.
        ShopCart cart = new ShopCart();
        cart.caipinPrice = this.caipinPrice;
        cart.caipins = copy(this.caipins);
        cart.discountPrice = this.discountPrice;
        cart.discounts = copy(this.discounts);
        cart.totalprice = this.totalprice;
        return cart;
    }

    /** A copy of the map and of its beans, so that the clone's edits leave this cart as it is. */
    @SuppressWarnings("unchecked")
    private static <T extends Serializable> T copy(T value) {
        // Writes the value to bytes and reads it back, so every bean in the map must be
        // Serializable. Any failure is rethrown as IllegalStateException.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
	

}
