/*
 * Supplies fixed OperaPMSPostList objects for exercising Opera posting without real data. Both
 * factories fill the same header fields with constant values. getEmptyMockList leaves the item
 * list unset, while getMockList attaches a one-element collection built by createMockItem.
 */
package hr.taltalix.pos.pms.opera.mock;

import hr.taltalix.pos.pms.opera.OperaPMSPostList;
import hr.taltalix.pos.pms.opera.OperaPMSPostListItem;

import java.util.ArrayList;
import java.util.Collection;

public class OperaPMSPostListMock {

	
	public static OperaPMSPostList getEmptyMockList(){
		OperaPMSPostList mockList=new OperaPMSPostList();
		mockList.setDate("01.01.2017");
		mockList.setHotelId("1");
		mockList.setPaymentMethod(1);
		mockList.setRevenueCenter(2);
		mockList.setSequenceNumber(12345);
		mockList.setTime("1200");
		mockList.setWaiterId("123456");
		mockList.setWorkstationId("0003");
		return mockList;
		
	}
	
	public static OperaPMSPostList getMockList(){
		OperaPMSPostList mockList=new OperaPMSPostList();
		mockList.setDate("01.01.2017");
		mockList.setHotelId("1");
		mockList.setPaymentMethod(1);
		mockList.setRevenueCenter(2);
		mockList.setSequenceNumber(12345);
		mockList.setTime("1200");
		mockList.setWaiterId("123456");
		mockList.setWorkstationId("0003");
		mockList.setListItems(createMockItem());
		return mockList;
		
	}

	/**
	 * Builds a new list on each call, holding a single guest item whose hotel id of 1 matches the
	 * hotel id set on the list header; reference2 is explicitly left null.
	 */
	private static Collection<OperaPMSPostListItem> createMockItem() {
		Collection<OperaPMSPostListItem> list= new ArrayList<OperaPMSPostListItem>();
		OperaPMSPostListItem item =new OperaPMSPostListItem();
		item.setRequestType("4");
		item.setInquiryinformation("paycardIdNeki");
		item.setRoomNumber("200");
		item.setReservationId(123456);
		item.setLastName("MOCK");
		item.setFirstName("GUEST");
		item.setProfileId(54321);
		item.setHotelId("1");
		item.setIndex(1);
		item.setReference2(null);
		item.setReference1("100");
		item.setNoPost("100");
		list.add(item);
		return list;
	}
}
