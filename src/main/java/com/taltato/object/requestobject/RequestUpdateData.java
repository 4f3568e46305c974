/*
 * Holds the update-check reply as string flags and turns them into the tick array that tells a
 * caller what to refresh. The caller sets the flags, calls isNeedUpdata, then reads getTick.
 * fensiUpdata is stored but takes no part in the ticks or in toString.
 */
package com.taltato.object.requestobject;

/**
 * <br>处理 TaltatoAPI_updateClient_leoscene
 * <br>
 * <br>功能：客户端向服务器请求客户端升级
 *
 */
public class RequestUpdateData {
	/**
	 * 状态码
	 * “1”表示更新成功
	 */
	private String state = "0";


	/**
	 * 0表示没有新版本；1表示有新版本，并带有版本号；2表示有新版本，且使用当前版本不能正常使用；
	 */
	private String clientUpdate = "0";
	
	/**
	 * 0表示没有该城市；1表示有该城市，但与现城市版本号不同；2表示有该城市，与现城市版本号也相同；
	 */
	private String cityUpdate = "0";
	
	/**
	 * 0表示没有该商圈；1表示有该商圈，但与现商圈版本号不同；2表示有该商圈，与现商圈版本号也相同；
	 */
	private String areaUpdate = "0";
	/**
	 * 0表示与服务器银行卡列表相同；1表示更新后重新返加
	 */
	private String cardUpdate = "0";
	/**
	 * 0表示与服务器分类列表相同；1表示更新后重新返加
	 */
	private String typeUpdata = "0";
	/**
	 * 0表示与从服务器粉丝数相同；1表示更新后重新返加
	 */
	private String fensiUpdata ="0";

	/**
	 * 保存各项更新标记，0表示不更新，大于0表示从服务器更新
	 * 此处用0-4五项保存更新请求
	 * 分别为：
	 * 0-客户端更新（保存版本号）
	 * 1-服务器城市列表更新
	 * 2-城市商圈列表更新
	 * 3-城市银行卡列表更新
	 * 4-城市分类列表更新
	 */
	private int[] tick = new int[5];

	/**
	 * Returns the field itself, so it holds zeros until isNeedUpdata runs, and each later call
	 * overwrites all five slots.
	 */
	public int[] getTick()
	{
		return tick;
	}
	public boolean isNeedUpdata()
	{
		boolean isNeed = false;
		int temp = 0;
		// A clientUpdate that fails to parse, null included, leaves temp at 0, so no update is
		// flagged: "2" gives tick[0] = 2, while "x" gives 0.
		try
		{
			temp = Integer.parseInt(clientUpdate);
		}catch(Exception e)
		{

		}
		if(temp > 0)
		{
			tick[0] = temp;
			isNeed = true;
		}else
		{
			tick[0] = 0;
		}
		
		// Only the exact string "1" marks a list; "0", "2" or any other value clears the slot.
		// Flags must be non-null, since equals is called on them.
		if(cityUpdate.equals("1"))
		{
			tick[1] = 1;
			isNeed = true;
		}else
		{
			tick[1] = 0;
		}

		if(areaUpdate.equals("1"))
		{
			tick[2] = 1;
			isNeed = true;
		}else
		{
			tick[2] = 0;
		}

		if(cardUpdate.equals("1"))
		{
			tick[3] = 1;
			isNeed = true;
		}else
		{
			tick[3] = 0;
		}
		if(typeUpdata.equals("1"))
		{
			tick[4] = 1;
			isNeed = true;
		}else
		{
			tick[4] = 0;
		}

		return isNeed;
	}

	public void setState(String state)
	{
		this.state = state;
	}
	public String getState() {
		return state;
	}
	
	public void setClientUpdate(String clientUpdate)
	{
		this.clientUpdate = clientUpdate;
	}
	public String getClientUpdate() {
		return clientUpdate;
	}
	
	public void setCityUpdate(String cityUpdate)
	{
		this.cityUpdate = cityUpdate;
	}
	public String getCityUpdate() {
		return cityUpdate;
	}
	
	public void setTypeUpdata(String typeUpdata)
	{
		this.typeUpdata = typeUpdata;
	}
	public String getTypeUpdata() {
		return typeUpdata;
	}
	
	public void setCardUpdate(String cardUpdate)
	{
		this.cardUpdate = cardUpdate;
	}
	public String getCardUpdate() {
		return cardUpdate;
	}
	
	public void setAreaUpdate(String areaUpdate)
	{
		this.areaUpdate = areaUpdate;
	}
	public String getAreaUpdate() {
		return areaUpdate;
	}
	
	@Override
	public String toString()
	{
		// Joins six fields, for example "1,0,1,0,0,0\n".
		return state + "," + clientUpdate + "," + cityUpdate + "," + areaUpdate + "," + cardUpdate + "," + typeUpdata + "\n";
	}
	public void setFensiUpdata(String fensiUpdata) {
		this.fensiUpdata = fensiUpdata;
	}
	public String getFensiUpdata() {
		return fensiUpdata;
	}
	
}
