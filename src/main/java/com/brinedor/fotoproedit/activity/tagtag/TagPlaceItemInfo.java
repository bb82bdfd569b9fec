/*
 * Plain data holder for one row of the place list, with every field starting as 0 or an empty
 * string.
 */
package com.brinedor.fotoproedit.activity.tagtag;

class TagPlaceItemInfo {
	/**
	 * TagPlaceListAdapter shows inputHisContent with a delete button for 1, and basicTitle with
	 * detailLocation for 0.
	 */
	public int typeId=0;
	 public String inputHisContent="";
     public String basicTitle="";
     public String detailLocation="";
     
     public TagPlaceItemInfo(){
     }
     
     public void setTypeId(int typeid){
    	 typeId=typeid;
     }
     
     public int getTypeId(){
 		return typeId;
 	}
     
    public void setDetailLocation(String loaction){
    	detailLocation=loaction;
     }
     
     public String getDetailLocation(){
 		return detailLocation;
 	}
     public void setInputHisContent(String conntent){
    	 inputHisContent=conntent;
     }
     
     public String getInputHisContent(){
 		return inputHisContent;
 	}
     
     public void setBasicTitle(String title){
    	 basicTitle=title;
     }
     
     public String getBasicTitle(){
 		return basicTitle;
 	}
}
