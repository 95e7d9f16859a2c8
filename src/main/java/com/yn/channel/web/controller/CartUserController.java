/*
 * Serves the current user's own cart under /channel/user/cart. Each endpoint finds the cart by
 * getUserId(), narrowed by withTenantIdAndScopeIds, and calls createCartForUser when no cart is
 * found. The read endpoint joins the cart items with goods and SKU inventory records to build a
 * CartGoodsEntry view. The write endpoints turn the user-facing parameters into cart commands that
 * carry the resolved cart id, then pass them to sendAndWait.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.cart.api.command.CartAppendItemCommand;
import com.yn.channel.cart.api.command.CartCreateCommand;
import com.yn.channel.cart.api.command.CartUpdateCommand;
import com.yn.channel.cart.api.value.CartItem;
import com.yn.channel.query.entry.CartEntry;
import com.yn.channel.query.entry.GoodsFullEntry;
import com.yn.channel.query.entry.QCartEntry;
import com.yn.channel.query.entry.QGoodsFullEntry;
import com.yn.channel.query.entry.QSkuInventoryEntry;
import com.yn.channel.query.entry.SkuInventoryEntry;
import com.yn.channel.query.repository.CartEntryRepository;
import com.yn.channel.query.repository.GoodsFullEntryRepository;
import com.yn.channel.query.repository.SkuInventoryEntryRepository;
import com.yn.channel.query.value.CartGoodsEntry;
import com.yn.channel.query.value.CartItemEntry;
import com.yn.channel.query.value.CartSkuItemEntry;
import com.yn.channel.query.value.CartSpuItemEntry;
import com.yn.channel.web.controller.base.BaseUserController;
import com.yn.channel.web.param.UserCartAppendItemCommand;
import com.yn.channel.web.param.UserCartUpdateCommand;
import com.yn.supplier.external.api.exception.YnacError;
import com.yn.supplier.external.api.exception.YnacErrorException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.validation.Valid;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value="UserCart", tags="用户端-Cart")
@Validated
@RequestMapping("/channel/user/cart")
@RestController
public class CartUserController extends BaseUserController {

	@Autowired
	CartEntryRepository repository;
	
	/**
	 * Supplies goods details and SKU maps for the cart view, and resolves goods by barcode.
	 */
	@Autowired
	GoodsFullEntryRepository goodsFullEntryRepository;
	
	/**
	 * Supplies the stock quantity shown for each SKU in the cart view.
	 */
	@Autowired
	SkuInventoryEntryRepository skuInventoryEntryRepository;

	@ApiOperation(value = "Cart-我的购物车", notes = "Cart-我的购物车(用户)")
	@RequestMapping(value = "/my", method = RequestMethod.GET)
	public CartGoodsEntry my() {
		BooleanExpression expression = QCartEntry.cartEntry.userId.eq(getUserId());
		expression = withTenantIdAndScopeIds(expression, CartEntry.class);
		CartEntry cart = repository.findOne(expression);
		
		// If no cart exists, creation is requested and the query side is polled once a second
		// until the cart appears. There is no timeout, so the request stays blocked until the cart
		// becomes visible.
		if (cart == null) {
			createCartForUser();
			try {
				// wait until the newly created cart shows up in the query side
				while (cart == null) {
					Thread.sleep(TimeUnit.SECONDS.toMillis(1));
					cart = repository.findOne(expression);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		CartGoodsEntry entry = new CartGoodsEntry();
		entry.setId(cart.getId());
		entry.setUserId(cart.getUserId());
		// Both maps are set to empty before the early return below, so an empty cart is answered
		// with empty maps rather than nulls.
		entry.setGoodsMap(new HashMap<String, GoodsFullEntry>());
		entry.setSpuItemMap(new HashMap<String, CartSpuItemEntry>());
		if (cart.getCartItems() == null || cart.getCartItems().isEmpty()) {
			return entry;
		}
		for (CartItemEntry cartItem : cart.getCartItems()) {
			// goodsMap works as a per-request cache keyed by goods id; two items of the same goods
			// that is found lead to only one repository lookup. A goods that is not found is
			// stored as null, so a later item with that id looks it up again.
			GoodsFullEntry goodsFullEntry = entry.getGoodsMap().get(cartItem.getGoodsId());
			if (goodsFullEntry == null) {
				goodsFullEntry = goodsFullEntryRepository.findOne(cartItem.getGoodsId());
				entry.getGoodsMap().put(cartItem.getGoodsId(), goodsFullEntry);
				if (goodsFullEntry != null) {
					// The detail field is cleared on the object placed in the response.
					goodsFullEntry.setDetail(null);//设置detial空
				}
			}
			// An item is left out of spuItemMap when its goods is missing or its barcode is not in
			// that goods' skuMap, but its goodsMap entry is kept.
			if (goodsFullEntry == null || goodsFullEntry.getSkuMap().get(cartItem.getBarcode()) == null) {
				continue;
			}
		    CartSpuItemEntry spuItem = entry.getSpuItemMap().get(cartItem.getGoodsId());
		    if (spuItem == null) {
		    	spuItem = new CartSpuItemEntry();
		    	spuItem.setCode(goodsFullEntry.getSpuCode());
		    	spuItem.setSkuItemMap(new HashMap<String, CartSkuItemEntry>());
		    	entry.getSpuItemMap().put(goodsFullEntry.getId(), spuItem);
		    }
		    CartSkuItemEntry skuItem = new CartSkuItemEntry();
		    // Properties of the stored SKU are copied onto the view by matching names. After that,
		    // quantity and checked are overwritten with the values from the cart item.
		    BeanUtils.copyProperties(goodsFullEntry.getSkuMap().get(cartItem.getBarcode()), skuItem);
		    skuItem.setQuantity(cartItem.getQuantity());
		    skuItem.setChecked(cartItem.getChecked());
		    
			// Stock is looked up by barcode for each SKU shown; if no inventory record matches,
			// the SKU shows 0.
			SkuInventoryEntry inventory = skuInventoryEntryRepository.findOne(withTenantIdAndScopeIds(QSkuInventoryEntry.skuInventoryEntry.barcode.eq(skuItem.getBarcode()), SkuInventoryEntry.class));
		    if (inventory != null) {
		    	skuItem.setInventory(inventory.getQuantity());
		    } else {
		    	skuItem.setInventory(0);
		    }
		    			
		    // SKUs are keyed by barcode inside their goods, so if a goods has two cart items with
		    // the same barcode, the later one replaces the earlier.
		    spuItem.getSkuItemMap().put(skuItem.getBarcode(), skuItem);
		}
		return entry;
	}

	@ApiOperation(value = "更新Cart", notes = "更新Cart")
	@RequestMapping(value = "/update", method = RequestMethod.PUT)
	public void update(@RequestBody @Valid UserCartUpdateCommand command) {
		BooleanExpression expression = QCartEntry.cartEntry.userId.eq(getUserId());
		expression = withTenantIdAndScopeIds(expression, CartEntry.class);
		CartEntry cart = repository.findOne(expression);
		
		String cartId = null;
		// When no cart is found, the id comes from createCartForUser.
		if (cart == null) {
			cartId = createCartForUser();
		} else {
			cartId = cart.getId();
		}
		
		CartUpdateCommand updateCommand = new CartUpdateCommand();
		updateCommand.setId(cartId);
		// The item set is built only from the request. A null or empty spuItemMap therefore sends
		// an update with an empty set.
		updateCommand.setCartItems(new HashSet<CartItem>());
		
		if (command.getSpuItemMap() == null) {
			command.setSpuItemMap(new HashMap<String, CartSpuItemEntry>());
		}
		for (Map.Entry<String, CartSpuItemEntry> entry : command.getSpuItemMap().entrySet()) {
			// Goods entries whose value is null are skipped.
			if (entry.getValue() == null) {
				continue;
			}
		    for (CartSkuItemEntry skuItem : entry.getValue().getSkuItemMap().values()) {
				CartItem cartItem = new CartItem();
				// The key of the outer map becomes the goods id. For example,
				// {"g1":{skuItemMap:{"b1":{barcode:"b1",quantity:2}}}} gives one CartItem with
				// goodsId g1, barcode b1 and quantity 2.
				cartItem.setGoodsId(entry.getKey());
				cartItem.setBarcode(skuItem.getBarcode());
				cartItem.setQuantity(skuItem.getQuantity());
				cartItem.setChecked(skuItem.getChecked());
				updateCommand.getCartItems().add(cartItem);
		    }
		}
		
		sendAndWait(updateCommand);
	}

	@ApiOperation(value = "往Cart加入Item", notes = "往Cart加入Sku")
	@RequestMapping(value = "/add_item", method = RequestMethod.PUT)
	public void appendItem(@RequestBody @Valid UserCartAppendItemCommand command) {
		BooleanExpression expression = QCartEntry.cartEntry.userId.eq(getUserId());
		expression = withTenantIdAndScopeIds(expression, CartEntry.class);
		CartEntry cart = repository.findOne(expression);
		
		String cartId = null;
		if (cart == null) {
			cartId = createCartForUser();
		} else {
			cartId = cart.getId();
		}
		
		CartAppendItemCommand cartAppendItemCommand = new CartAppendItemCommand();
		// The cart id is set after the property copy, so the resolved cart id replaces any id the
		// copy may have set.
		BeanUtils.copyProperties(command, cartAppendItemCommand);
		cartAppendItemCommand.setId(cartId);
		
		sendAndWait(cartAppendItemCommand);
	}

	@ApiOperation(value = "通过barcode快速查找SKU并加入Cart", notes = "通过barcode快速查找SKU并加入Cart")
	@ApiImplicitParams({
        @ApiImplicitParam(paramType = "query", name = "barcode", value = "barcode", dataType = "String"),
	})
	@RequestMapping(value = "/add_item_barcode", method = RequestMethod.PUT)
	public void appendItemBybarcode(@RequestBody String barcode) {
		getUser();
		// Goods are matched when their skuBarcodes contains the posted barcode. Only the first
		// match returned is used, and no match raises YNAC_203007.
		BooleanExpression goodsExpression = QGoodsFullEntry.goodsFullEntry.skuBarcodes.contains(barcode);
		goodsExpression = withTenantIdAndScopeIds(goodsExpression, GoodsFullEntry.class);
		Iterable<GoodsFullEntry> goodsFullIterable = goodsFullEntryRepository.findAll(goodsExpression);
		if (! goodsFullIterable.iterator().hasNext()) {
			throw new YnacErrorException(YnacError.YNAC_203007);
		}
		GoodsFullEntry goodsFullEntry = goodsFullIterable.iterator().next();
		
		BooleanExpression expression = QCartEntry.cartEntry.userId.eq(getUserId());
		expression = withTenantIdAndScopeIds(expression, CartEntry.class);
		CartEntry cart = repository.findOne(expression);
		
		String cartId = null;
		if (cart == null) {
			cartId = createCartForUser();
		} else {
			cartId = cart.getId();
		}
		
		CartAppendItemCommand cartAppendItemCommand = new CartAppendItemCommand();
		cartAppendItemCommand.setBarcode(barcode);
		cartAppendItemCommand.setGoodsId(goodsFullEntry.getId());
		// The quantity added is the value skuMoqs holds for this barcode in the matched goods.
		cartAppendItemCommand.setQuantity(goodsFullEntry.getSkuMoqs().get(barcode));
		cartAppendItemCommand.setId(cartId);
		
		sendAndWait(cartAppendItemCommand);
	}
	
	/**
	 * Synchronized on the controller instance, so calls to it in this instance run one at a time.
	 * It checks the query side again first and returns the id of any existing cart. Otherwise it
	 * sends a create command with the user id and an empty item set, and returns what sendAndWait
	 * gives back as the cart id.
	 */
	private synchronized String createCartForUser() {
		CartEntry cart = repository.findOne(withTenantIdAndScopeIds(QCartEntry.cartEntry.userId.eq(getUserId()), CartEntry.class));
		if (cart != null) {
			return cart.getId();
		}
		CartCreateCommand command = new CartCreateCommand();
		command.setUserId(getUserId());
		command.setCartItems(new HashSet<CartItem>());
		return sendAndWait(command);
	}
}
