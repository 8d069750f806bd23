/*
 * The store part of the stand-in community server (see CommunityServer), which can't be had: its
 * catalog (product categories, products, featured items) and each user's orders and cart, kept in
 * memory, under api/v2/store/ as com.midevan.commerce.util.CommerceApiProxy calls it. The server
 * answers the store's home, the user's orders and the cart. Orders are not placed through it (it
 * has no checkout); a run or a test places them with placeOrder.
 *
 * Ids are sent as strings: the store's models keep them in String fields.
 */
package com.midevan.server;

import static com.midevan.server.CommunityServer.o;
import static com.midevan.server.CommunityServer.strings;
import static com.midevan.server.CommunityServer.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class StoreRoutes {

	static final String STATUS_CART = "cart";
	public static final String STATUS_OPEN = "open";
	public static final String STATUS_COMPLETE = "complete";

	static class CategoryRec {
		/** image: a name with the server's uploads */
		String id, name, image;
	}

	static class ProductRec {
		String id, name, categoryId;
		/** names of the images with the server's uploads */
		float price;
		boolean featured;
		List<String> images = new ArrayList<String>();
	}

	static class OrderRec {
		String id, number, status;
		Integer userId;
		Date submittedAt;
		/** percent taken off the items by the promotion applied */
		int discount;
		List<LineItemRec> lineItems = new ArrayList<LineItemRec>();
	}

	static class LineItemRec {
		String id;
		ProductRec product;
		int quantity, quantityUnfulfilled;
	}

	private final CommunityServer server;
	private int nextId = 1;

	final Map<String, CategoryRec> categories = new LinkedHashMap<String, CategoryRec>();
	final Map<String, ProductRec> products = new LinkedHashMap<String, ProductRec>();
	final Map<String, OrderRec> orders = new LinkedHashMap<String, OrderRec>();

	StoreRoutes(CommunityServer aServer) {
		server = aServer;
	}

	void addRoutes() {
		seed();
		server.api("GET", "store/home_data", r -> {
			JsonArray categoriesJson = new JsonArray();
			for (CategoryRec c : categories.values()) {
				categoriesJson.add(wrap("product_category", o("id", c.id, "name", c.name, "image", imageUrl(c.image))));
			}
			JsonArray featuredJson = new JsonArray();
			for (ProductRec p : products.values()) {
				if (p.featured) {
					featuredJson.add(wrap("featured_item", o("id", p.id, "name", p.name, "image", imageUrl(p.images.get(0)))));
				}
			}
			return wrap("store_home_data", o("product_categories", categoriesJson, "featured_items", featuredJson));
		});
		// the user's placed orders: "open" ones still have items to send, "complete" ones do not
		server.api("GET", "store/orders", r -> {
			server.requireUser(r);
			String status = r.q("order_status");
			JsonArray json = new JsonArray();
			for (OrderRec order : orders.values()) {
				if (order.userId != null && order.userId == r.viewer.id && !order.status.equals(STATUS_CART)
						&& (status == null || status.equals(order.status))) {
					json.add(orderJson(order));
				}
			}
			return json;
		});
		// the cart named by cart_id while it is still a cart of this user (or of nobody), else a new one
		server.api("GET", "store/orders/get_or_create_cart", r -> {
			Integer userId = r.viewer != null ? r.viewer.id : null;
			OrderRec cart = r.q("cart_id") != null ? orders.get(r.q("cart_id")) : null;
			if (cart == null || !cart.status.equals(STATUS_CART) || (cart.userId != null && !cart.userId.equals(userId))) {
				cart = newOrder(userId, STATUS_CART);
			}
			if (cart.userId == null) {
				cart.userId = userId;
			}
			return orderJson(cart);
		});
		// a promotion code takes its percent off the cart's items
		server.api("PUT", "store/orders/(\\w+)/apply_promotion", r -> {
			OrderRec cart = orders.get(r.args[0]);
			Integer userId = r.viewer != null ? r.viewer.id : null;
			if (cart == null || !cart.status.equals(STATUS_CART) || (cart.userId != null && !cart.userId.equals(userId))) {
				throw new CommunityServer.ApiError(404, "Cart not found.");
			}
			Integer discount = PROMOTIONS.get(String.valueOf(r.q("promotion_code")).toUpperCase(java.util.Locale.US));
			if (discount == null) {
				throw new CommunityServer.ApiError(422, "The promotion code " + r.q("promotion_code") + " is not valid.");
			}
			cart.discount = discount;
			return orderJson(cart);
		});
	}

	/** promotion code -> percent off */
	static final Map<String, Integer> PROMOTIONS = Map.of("WELCOME10", 10, "BUMP20", 20);

	/**
	 * Places an order of one product for a user, as the store's checkout would, with the given
	 * status (STATUS_OPEN or STATUS_COMPLETE). Returns the order's number.
	 */
	public String placeOrder(String aUsername, String aProductName, int aQuantity, String aStatus) {
		OrderRec order = newOrder(server.findUser(aUsername).id, aStatus);
		order.submittedAt = new Date();
		LineItemRec lineItem = new LineItemRec();
		lineItem.id = "" + nextId++;
		for (ProductRec p : products.values()) {
			if (p.name.equals(aProductName)) {
				lineItem.product = p;
			}
		}
		lineItem.quantity = aQuantity;
		lineItem.quantityUnfulfilled = aStatus.equals(STATUS_COMPLETE) ? 0 : aQuantity;
		order.lineItems.add(lineItem);
		return order.number;
	}

	OrderRec newOrder(Integer aUserId, String aStatus) {
		OrderRec order = new OrderRec();
		order.id = "" + nextId++;
		order.number = "R" + (100000 + Integer.parseInt(order.id));
		order.userId = aUserId;
		order.status = aStatus;
		orders.put(order.id, order);
		return order;
	}

	JsonObject orderJson(OrderRec order) {
		int itemCount = 0;
		float itemTotal = 0;
		JsonArray lineItemsJson = new JsonArray();
		for (LineItemRec x : order.lineItems) {
			itemCount += x.quantity;
			itemTotal += x.quantity * x.product.price;
			lineItemsJson.add(wrap("line_item", o("id", x.id, "quantity", x.quantity, "quantity_unfulfilled", x.quantityUnfulfilled,
					"price", x.product.price, "product", productJson(x.product))));
		}
		float savings = Math.round(itemTotal * order.discount) / 100f;
		return wrap("order", o("id", order.id, "number", order.number, "status", order.status, "item_count", itemCount,
				"item_total", itemTotal, "ship_total", 0, "tax_total", 0, "savings_total", savings, "total", itemTotal - savings,
				"submitted_at", order.submittedAt, "line_items", lineItemsJson));
	}

	JsonObject productJson(ProductRec p) {
		List<String> images = new ArrayList<String>();
		for (String name : p.images) {
			images.add(imageUrl(name));
		}
		return wrap("product", o("id", p.id, "name", p.name, "price", p.price, "image", images.get(0), "images", strings(images)));
	}

	/*
	 * Seed data: the store's catalog
	 */

	void seed() {
		String[][] seedProducts = { { "Maternity", "Maternity Pillow", "39.99", "featured" }, { "Maternity", "Belly Band", "19.99", "" },
				{ "Baby Gear", "Baby Carrier", "79.99", "featured" }, { "Baby Gear", "Swaddle Blankets", "24.99", "" },
				{ "Keepsakes", "Ultrasound Photo Frame", "14.99", "" } };
		Color[] colors = { new Color(0xF48FB1), new Color(0x90CAF9), new Color(0xA5D6A7), new Color(0xFFCC80) };
		for (String[] seedProduct : seedProducts) {
			CategoryRec category = null;
			for (CategoryRec c : categories.values()) {
				if (c.name.equals(seedProduct[0])) {
					category = c;
				}
			}
			if (category == null) {
				category = new CategoryRec();
				category.id = "" + nextId++;
				category.name = seedProduct[0];
				category.image = upload(image(colors[categories.size() % colors.length]));
				categories.put(category.id, category);
			}
			ProductRec product = new ProductRec();
			product.id = "" + nextId++;
			product.name = seedProduct[1];
			product.categoryId = category.id;
			product.price = Float.parseFloat(seedProduct[2]);
			product.featured = seedProduct[3].equals("featured");
			for (int i = 0; i < 3; i++) {
				product.images.add(upload(image(colors[(products.size() + i) % colors.length])));
			}
			products.put(product.id, product);
		}
	}

	/** Keeps an image with the server's uploads (the server is not listening yet) and answers its name there. */
	String upload(byte[] aData) {
		String name = "store/" + (nextId++) + ".jpg";
		server.uploads.put(name, aData);
		return name;
	}

	String imageUrl(String aName) {
		return server.url() + "uploads/" + aName;
	}

	/** A plain picture in one colour, as a JPEG. */
	static byte[] image(Color aColor) {
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(aColor);
		g.fillRect(0, 0, 320, 240);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}
}
