/*
 * Keeps an ordered list of bank ids in a fixed array of 50, with size counting the used slots, and
 * converts it to and from a comma-separated string.
 */
package com.taltato.object.baseobject;

public class SelectedBankCard {
	private int[] bankList;
	public int  size;
	public SelectedBankCard(){
		bankList = new int[50];
		size = 0;
	}
	
	/**
	 * The array is not grown, so at most 50 ids can be held at once.
	 */
	public void add(int bankId){
		this.bankList[this.size] = bankId;
		this.size++;
	}
	
	/**
	 * Only the last matching slot is removed and later ids shift left: for [3,5,3], removing 3
	 * leaves [3,5]; an absent id changes nothing.
	 */
	public void remove(int bankId){
		int[] temp = new int[50];
		int index = -1;
		for(int i=0; i<this.size; i++){
			temp[i] = this.bankList[i];
			if(temp[i] == bankId){
				index = i;
			}
		}
		if(index != -1){
			for(int i=index; i<this.size-1; i++){
				this.bankList[i] = temp[i+1];
			}
			this.size--;
		}
	}
	
	public String toString(){
		String str = "";
		for(int i=0; i<size-1; i++){
			str += this.bankList[i];
			str += ",";
		}
		if(this.size>0){
			str += this.bankList[this.size-1];
		}
		return str;
	}
	
	public void setBankCardList(String str){
		if(str.equals("")){
			this.size = 0;
		}else{
			try{
				String[] temp = str.split(",");
				this.size = temp.length;
				for(int i=0; i<this.size; i++){
					this.bankList[i] = Integer.parseInt(temp[i]);
				}
			}catch(Exception e){
			}
		}
	}
}
