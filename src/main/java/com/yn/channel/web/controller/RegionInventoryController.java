/*
 * Builds a per-province inventory report for the current tenant and returns one fixed-size page of
 * it. The single GET handler loads the tenant's goods and warehouses from MongoDB and turns each
 * warehouse's inventory map into flat rows. It joins goods to those rows by spuCode and finds each
 * joined row's province through a channel or shop lookup. Rows with the same goods name and
 * province are then folded into one by summing quantities. The result is sorted by quantity
 * descending, numbered from 1 and cut into pages of 10, and the response map carries both the
 * requested page and the whole sorted list.
 */
package com.yn.channel.web.controller;

import com.yn.channel.query.entry.ChannelEntry;
import com.yn.channel.query.entry.ChannelInventoryEntry;
import com.yn.channel.query.entry.GoodsEntry;
import com.yn.channel.query.entry.PageEntry;
import com.yn.channel.query.entry.RegionInventoryEntry;
import com.yn.channel.query.entry.ShopEntry;
import com.yn.channel.query.entry.WarehouseEntry;
import com.yn.channel.query.repository.GoodsEntryRepository;
import com.yn.channel.query.repository.ShopEntryRepository;
import com.yn.channel.warehouse.api.value.Inventory;
import com.yn.channel.web.controller.base.BaseSupplierController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.util.CollectionUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "RegionInventory", tags = "后台报表-Region")
@Validated
@RequestMapping("/channel/supplier/regionInventory")
@RestController
public class RegionInventoryController extends BaseSupplierController{

  /**
   * spring封装的mongoDb的操作类
   */
  @Autowired
  MongoTemplate mongoTemplate;
  @Autowired
  ShopEntryRepository repository;
  @Autowired
  GoodsEntryRepository goodsEntryRepository;

  /**
   * Only currentPage is read from pageEntry. The page size is forced to 10 further down, and no
   * sort or property filter is read, whatever the operation notes describe.
   */
  @ApiOperation(value = "Goods-page", notes = "Goods-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
  @RequestMapping(value = "/page", method = RequestMethod.GET)
  public Map page(PageEntry pageEntry) {
    // Raw map returned as the response body; it ends up with exactly two keys, pageEntry and
    // regionList.
    Map maps = new HashMap();
    //查询商品信息
    List<GoodsEntry> goodsEntryList = mongoTemplate.find(new Query(Criteria.where("shopId").
            exists(false).not().and("tenantId").is(getTenantId())),GoodsEntry.class);
    //获取当前总的的仓库商品
    List<WarehouseEntry> warehouseEntryList = mongoTemplate.find(new Query(Criteria.where("tenantId").is(getTenantId())), WarehouseEntry.class);
    // Flat rows, one per inventory map entry across all warehouses. Each row carries the
    // warehouse's channelId, shopId and name plus the inventory's spuCode and quantity.
    List<ChannelInventoryEntry> channelInventoryEntryList = new ArrayList<>();
    for(WarehouseEntry warehouseEntry : warehouseEntryList){
      //查询店铺
      Query query = new Query();
      Criteria criteria = Criteria.where("shopId").is(warehouseEntry.getShopId());
      query.addCriteria(criteria);
      ShopEntry shopEntry = mongoTemplate.findOne(query,ShopEntry.class);

      // A warehouse whose inventory map is null or empty adds no rows.
      if(warehouseEntry == null || CollectionUtils.isEmpty(warehouseEntry.getInventories())){
        continue;
      }

      for(Map.Entry<String, Inventory> entry : warehouseEntry.getInventories().entrySet()) {
        ChannelInventoryEntry channelInventoryEntry = new ChannelInventoryEntry();
        channelInventoryEntry.setChannelId(warehouseEntry.getChannelId());
        // A null shopId stays null, and the join below takes that as the signal to look up the
        // channel instead of the shop.
        if(warehouseEntry.getShopId() == null){
          channelInventoryEntry.setShopId(null);
        }else{
          channelInventoryEntry.setShopId(warehouseEntry.getShopId());
        }
        // The row's shopName is the warehouse name, not a name read from ShopEntry.
        channelInventoryEntry.setShopName(warehouseEntry.getName());
        //set spuCode 库存信息
        if(entry.getValue() != null){
          channelInventoryEntry.setSpuCode(entry.getValue().getSpuCode());
          channelInventoryEntry.setQuantity(entry.getValue().getQuantity());
        }
        channelInventoryEntryList.add(channelInventoryEntry);
      }
    }

    List<RegionInventoryEntry> regionInventoryEntryList = new ArrayList<>();
    // Every goods item is compared with every inventory row by spuCode. Each match costs one more
    // Mongo lookup, so the work grows with goods count times row count. Goods whose spuCode an
    // update has cleared match no row.
    for(GoodsEntry goodsEntry : goodsEntryList){
      for(ChannelInventoryEntry channelInventoryEntry : channelInventoryEntryList){
        if(goodsEntry.getSpuCode() != null && goodsEntry.getSpuCode().equals(channelInventoryEntry.getSpuCode())){
          RegionInventoryEntry regionInventoryEntry = new RegionInventoryEntry();
          // Province comes from the channel when the row has no shop, otherwise from the shop. A
          // missing channel or shop drops only this goods-row pair, and the inner loop moves on to
          // the next row.
          if(channelInventoryEntry.getShopId() == null ){
            //查询渠道
            Query query = new Query(Criteria.where("channelId").is(channelInventoryEntry.getChannelId()));
            ChannelEntry channelEntry = mongoTemplate.findOne(query,ChannelEntry.class);
            if(channelEntry == null ){
              continue;
            }
            if(channelEntry.getArea() != null){
              // Keeps the text before the first colon, so an area of A:B:C gives A; an area with
              // no colon is used whole.
              regionInventoryEntry.setProvince(channelEntry.getArea().split(":")[0]);
            }

          }else{
            //查询店铺
            Query query = new Query(Criteria.where("shopId").is(channelInventoryEntry.getShopId()));
            ShopEntry shopEntry = mongoTemplate.findOne(query,ShopEntry.class);
            if(shopEntry == null ){
              continue;
            }
            if(shopEntry.getArea() != null){
              // Splits on single whitespace characters and keeps the first token, so an area of P
              // C gives P. An area that starts with a space gives an empty province.
              regionInventoryEntry.setProvince(shopEntry.getArea().split("\\s")[0]);
            }
          }
          regionInventoryEntry.setCategory(goodsEntry.getCategory());
          regionInventoryEntry.setName(goodsEntry.getName());
          regionInventoryEntry.setSpuCode(goodsEntry.getSpuCode());
          // A null row quantity leaves the report quantity unset.
          if(channelInventoryEntry.getQuantity() != null){
            regionInventoryEntry.setQuantity(channelInventoryEntry.getQuantity());
          }
          regionInventoryEntry.setShopName(channelInventoryEntry.getShopName());
          regionInventoryEntryList.add(regionInventoryEntry);
        }
      }

    }
    //相同的名称作出处理
    List<RegionInventoryEntry> regionList = new ArrayList<>();

    for(RegionInventoryEntry regionInventoryEntry : regionInventoryEntryList){
      boolean merged = false;
      // The merge key joins goods name and province. A null province becomes the text null, so all
      // province-less rows of one name share a key. spuCode is not part of the key, so different
      // goods that share a name fold together.
      String currentKey = regionInventoryEntry.getName()+","+regionInventoryEntry.getProvince();
      for(RegionInventoryEntry entry : regionList){
        String existingKey = entry.getName()+","+entry.getProvince();
        //字符串地址值不同，内容相同
        if(currentKey.equals(existingKey)){
          //getter获取,再接着setter赋值保存
          int quantitySum = entry.getQuantity();
          quantitySum += regionInventoryEntry.getQuantity();
          entry.setQuantity(quantitySum);
          merged = true;
        }
      }
      if(!merged){
        regionList.add(regionInventoryEntry);
      }
    }
    Integer i = 0;
    // Descending by quantity, so the largest totals come first and get the lowest ids.
    Collections.sort(regionList, new Comparator<RegionInventoryEntry>() {
      @Override
      public int compare(RegionInventoryEntry o1, RegionInventoryEntry o2) {
        return o2.getQuantity().compareTo(o1.getQuantity());
      }
    });
    // Ids are 1-based ranks over the whole sorted list, not positions within a page.
    while (i < regionList.size()) {
      regionList.get(i).setId(i+1);
      i  ++ ;
    }
    //分页方法
    if(pageEntry.getCurrentPage() == null || pageEntry.getCurrentPage() < 1){
      // currentPage is 1-based and defaults to 1, as does a page below 1.
      pageEntry.setCurrentPage(1);
    }else{
      pageEntry.setCurrentPage(pageEntry.getCurrentPage());
    }
    // Page size is fixed at 10 and overrides any size set on the incoming pageEntry.
    pageEntry.setPageSize(10);
    //总条数
    pageEntry.setTotalCount(regionList.size());
    //起始位置
    pageEntry.setStar((pageEntry.getCurrentPage()-1)*pageEntry.getPageSize());
    //总页数
    int count = regionList.size();
    // Ceiling of count over 10: 25 rows give 3 pages, 20 give 2, and no rows give 0.
    pageEntry.setTotalPage(count%10 == 0 ? count/10 : count/10 + 1);
    // The slice ends at star+10 or at count, whichever is smaller. Page 3 of 25 rows gives star 20
    // and end 25; a page past the last gives an empty slice.
    pageEntry.setDataList(regionList.subList(
            Math.min(pageEntry.getStar(), count),
            //总数-起始位置>每页显示的条数 ? 起始位置+每页数据条数 : 总条数)
            (count - pageEntry.getStar())>pageEntry.getPageSize()?pageEntry.getStar() + pageEntry.getPageSize():count));
    maps.put("pageEntry",pageEntry);
    // The full sorted list goes out alongside the page, so the client receives every row whatever
    // currentPage asked for.
    maps.put("regionList",regionList);
    return maps;
  }
}
