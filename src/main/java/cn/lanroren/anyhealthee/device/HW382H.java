/*
 * Drives one model of Bluetooth wristband through the SFBLE wrapper. BindBracelet or GetSportData
 * sets a mode and starts service discovery; onReceive code 23 then enables notifications on the
 * band's notify characteristic, and each code 24 notification is handled according to that mode.
 * In sport-sync mode, the first byte of each notification is split into a sequence number and a
 * packet type. Profile, clock and status packets are checked and answered with a profile,
 * time-sync or acknowledge write, while record packets are buffered, validated as a batch,
 * expanded into per-minute records and folded into per-day SportInfo objects. A disconnect packet
 * hands those objects to the data callback, and SetBraceletParam must run before syncing because
 * the profile comparison and the BMR use its values.
 */
package cn.lanroren.anyhealthee.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import cn.lanroren.ble.GattAttributes;
import cn.lanroren.ble.ISFBLEGattCallback;
import cn.lanroren.ble.SFBLE;
import cn.lanroren.ble.SFBLETools;
import cn.lanroren.ble.bracelet.ISFBLEBracelet;
import cn.lanroren.ble.bracelet.ISFBLEBraceletDataCallback;
import cn.lanroren.ble.bracelet.SFBLEBraceletEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * HW382H蓝牙手环的具体实现
 */
@SuppressLint("NewApi") public class HW382H implements ISFBLEGattCallback, ISFBLEBracelet {

	/**
	 * Activity-level codes stored as text in each record's "hdzt" entry and matched again in
	 * saveSportRecords to pick the time and calorie buckets.
	 */
	public static final int SPORT_STATE_IDLE=0x01;			//静止
	public static final int SPORT_STATE_LOW=0x06;			//低速
	public static final int SPORT_STATE_MED=0x0A;			//中速
	public static final int SPORT_STATE_HIGH=0x0E;			//高速
	public static final int SPORT_STATE_SUPER_HIGH=0x12;	//超大
	
	/**
	 * Upper bounds on steps per minute, checked in order in sportStateFor: a value below a bound
	 * gets that level, and 140 or more for males (130 for females) gets the top level.
	 */
	public static final int CONST_MALE_IDLE_UPPER=10;		//男性手环计算活动等级上限
	public static final int CONST_MALE_LOW_UPPER=100;		//男性手环计算活动等级上限
	public static final int CONST_MALE_MED_UPPER=120;		//男性手环计算活动等级上限
	public static final int CONST_MALE_HIGH_UPPER=140;		//男性手环计算活动等级上限
	public static final int CONST_FEMALE_IDLE_UPPER=10;		//女性手环计算活动等级上限
	public static final int CONST_FEMALE_LOW_UPPER=90;		//女性手环计算活动等级上限
	public static final int CONST_FEMALE_MED_UPPER=110;		//女性手环计算活动等级上限
	public static final int CONST_FEMALE_HIGH_UPPER=130;	//女性手环计算活动等级上限
	
	private ISFBLEBraceletDataCallback dataCallback;
    private BluetoothGattService service;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;    
    
    /**
     * Holds record packets from the first type-0x04 packet up to the closing one; it is cleared
     * after every closing packet, whether or not the checks passed.
     */
    private List<byte[]> packets;								//记录所有的特征值值
    /**
     * Sequence numbers of the buffered packets, in arrival order, parallel to packets.
     */
    private List<Integer> sequenceNumbers;						//记录所有包的序号
    private SFBLE sfble;	
    private byte[] lastPacket;
    /**
     * Set only by BindBracelet; while it is true and syncing is off, every code-24 notification
     * reports a successful bind.
     */
    private boolean bindPending;								//绑定过程标记 
    private boolean      syncingSport;							//是否是同步模式
    /**
     * Stride and sex come from the band's own type-0x01 packet, not from braceletParam, so
     * distance and activity level follow what the band reports.
     */
    private int stride=0;										//手环步长
    private int sex=0;											//手环性别
    /**
     * Per-minute records from one validated batch; they are cleared once saveSportRecords has
     * folded them in.
     */
    private List<HashMap<String,String>>records= new ArrayList<HashMap<String,String>>();	//临时缓存记录
    /**
     * Set by a type-1 record packet and reused by the type-2 packets that follow it, so packet
     * order within a batch matters.
     */
    private int baseTime=0;										//频率包的开始时间
    
    private SFBLEBraceletEntity.BraceletParam braceletParam;
    /**
     * Computed once in SetBraceletParam and copied into every SportInfo.
     */
    private float bmr;
    private SFBLEBraceletEntity.SportInfo currentSportInfo;		//在此更新，最后抛给主程序
    private List<SFBLEBraceletEntity.SportInfo> sportInfos;		//在此更新，最后抛给主程序
    
    public HW382H(SFBLE sfble, ISFBLEBraceletDataCallback callback){
    	this.dataCallback=callback;
		Init(sfble);
	};

	@Override
	public void Init(SFBLE sfble) {
		this.sfble=sfble;
	}

	@Override
	public void UnInit() {
		sfble=null;
	}
	
	/**
	 * 计算基础代谢率
	 * @param sex=1表示男性;sex=2表示女性
	 * @param height单位:cm
	 * @param weight单位:kg
	 * @param age单位:岁
	 * @return
	 */
	private static float computeBmr(int sex,float height,float weight,int age){
		// For example, a male (1) of 170 cm, 65 kg and age 30 gives 66+890.5+850-204 = 1602.5; any
		// sex other than 1 or 2 yields 0.
		float result=0f;
		if(sex==1){	//男性
			result=66f+(13.7f*weight)+(5.0f*height)-(6.8f*age);
		} else if(sex==2){	//女性
			result=655f+(9.6f*weight)+(1.8f*height)-(4.7f*age);
		}
		return result;
	}
	
	/**
	 * 将一天的分钟换算到一天的多少分钟，最大为1440
	 * @param st 格式"yyyy-MM-dd HH:mm:ss"
	 * @return
	 */
	private int parseMinuteOfDay(String st){
		Date day=parseDate(st,"yyyy-MM-dd HH:mm:ss");
		Calendar cal=Calendar.getInstance();
		cal.setTime(day);
		// Keeps only the hour and minute, so 13:05 gives 785 whatever the date.
		return cal.get(Calendar.HOUR_OF_DAY)*60+cal.get(Calendar.MINUTE);
	}
	
	/**
	 * 返回当前时间，精确度1秒，世界统一时间,算上时区
	 * @return
	 */	
	private int currentTimestamp(){
		// The 28800-second (eight-hour) shift is the time-zone adjustment named in the doc;
		// formatTimestamp subtracts the same amount, so the two round-trip.
		return (int)(Calendar.getInstance().getTime().getTime()/1000)+28800;
	}
	
	/**
	 * 对字节数据按长度累加求校验和，不去考虑溢出
	 * 校验字节取低二位最低位字节
	 * @param byts
	 * @return
	 */
	private int sumBytes(byte[] byts ){
		int sum=0;
		// Stops before the last byte, which holds the checksum itself; callers cast the signed sum
		// to byte, keeping only its low 8 bits.
		for(int i=0;i<byts.length-1;i++){
			sum+=byts[i];
		}
		return sum;
	}

	/**
	 * Divides input by precise (always 1 at the call sites) and walks the bounds for the band's
	 * sex; a male at 105 steps gets SPORT_STATE_MED, and an unknown sex always gets IDLE.
	 */
	private int sportStateFor(int input,int precise){
		int r= SPORT_STATE_IDLE;
		float v=(float)input/precise;
		if(sex==1){
			if(v<CONST_MALE_IDLE_UPPER){
				r=SPORT_STATE_IDLE;
			} else if(v<CONST_MALE_LOW_UPPER){
				r=SPORT_STATE_LOW;
			} else if(v<CONST_MALE_MED_UPPER){
				r=SPORT_STATE_MED;
			} else if(v<CONST_MALE_HIGH_UPPER){
				r=SPORT_STATE_HIGH;
			} else {
				r=SPORT_STATE_SUPER_HIGH;
			}
		} else if(sex==2){
			if(v<CONST_FEMALE_IDLE_UPPER){
				r=SPORT_STATE_IDLE;
			} else if(v<CONST_FEMALE_LOW_UPPER){
				r=SPORT_STATE_LOW;
			} else if(v<CONST_FEMALE_MED_UPPER){
				r=SPORT_STATE_MED;
			} else if(v<CONST_FEMALE_HIGH_UPPER){
				r=SPORT_STATE_HIGH;
			} else {
				r=SPORT_STATE_SUPER_HIGH;
			}			
		}		
		return r;
	}
	
	/**
	 * 将指定格式的字符串转成时间
	 * @param date
	 * @return
	 */
	private Date parseDate(String date,String formatter){
		try{
			// Returns null when the text does not match the pattern.
			SimpleDateFormat f=new SimpleDateFormat(formatter);
			return f.parse(date);
		}catch(ParseException e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 将统一世界时间转换成指定格式的本地约定时间
	 * @param timestamp
	 * @param formatter 格式如："yyyy-MM-dd HH:mm:ss ZZZZ"
	 * @return 返回指定格式的本地约定时间
	 */
	private String formatTimestamp(int timestamp,String formatter){
		// Undoes the shift added by currentTimestamp before formatting in the device's default
		// zone.
		Date date=new Date(((long)timestamp-28800)*1000);	
		SimpleDateFormat d=new SimpleDateFormat(formatter);
		return d.format(date);
	}
	
	/**
	 * 发送手环所需的参数
	 * @param sequenceNumber
	 */
	private void sendProfile(int sequenceNumber){
		// Layout: 0xe1, sequence, weight in two bytes, age, height, stride, sex, step target in
		// three bytes, checksum; single-byte fields take the last byte of the four that intToBytes
		// returns.
		byte []byts=new byte[12];
		byts[0]=(byte)0xe1;
		byts[1]=(byte)sequenceNumber;
		// The weight is sent in tenths of a kilogram, rounded: 65.7 becomes 657.
		byts[2]=SFBLETools.intToBytes((int)Math.round(braceletParam.getdWeight()*10))[2];
		byts[3]=SFBLETools.intToBytes((int)Math.round(braceletParam.getdWeight()*10))[3];
		byts[4]=SFBLETools.intToBytes(braceletParam.getiAge())[3];
		byts[5]=SFBLETools.intToBytes(braceletParam.getiHeight())[3];
		byts[6]=SFBLETools.intToBytes(braceletParam.getiStride())[3];
		if(braceletParam.getiSex()==0){
			byts[7]=(byte)0;
		}else{
			byts[7]=(byte)braceletParam.getiSex();
		}
		byts[8]=SFBLETools.intToBytes(braceletParam.getiCurrentStepsTarget())[1];
		byts[9]=SFBLETools.intToBytes(braceletParam.getiCurrentStepsTarget())[2];
		byts[10]=SFBLETools.intToBytes(braceletParam.getiCurrentStepsTarget())[3];
		// Byte sum of bytes 0–10 truncated to 8 bits, the same rule that sumBytes plus the byte
		// cast applies to incoming packets.
		byts[11]=(byte)(byts[0]+byts[1]+
				byts[2]+byts[3]+byts[4]+byts[5]+byts[6]+byts[7]+byts[8]+byts[9]+byts[10]);
		writeCharacteristic.setValue(byts);
		sfble.SFBLE_WriteCharacteristic(writeCharacteristic);		
	}
	
	/**
	 * 发送控制
	 * @param sequenceNumber
	 * @param bOk 
	 */
	private void sendSwitchCommand(int sequenceNumber,boolean bOk){
		byte []byts=new byte[4];
		// Acknowledge layout: 0xe0, sequence, status (0 when bOk, else 1), checksum; every caller
		// here passes true.
		byts[0]=(byte)0xe0;
		byts[1]=(byte)sequenceNumber;
		if(bOk){
			byts[2]=(byte)0;
		}else{
			byts[2]=(byte)1;
		}
		byts[3]=(byte)(byts[0]+byts[1]+byts[2]);
		writeCharacteristic.setValue(byts);
		sfble.SFBLE_WriteCharacteristic(writeCharacteristic);
	}
	
	/**
	 * 向手环发送当前时间
	 * @param sequenceNumber
	 */
	private void sendTimeSync(int sequenceNumber){
		// The shifted timestamp is written as the four bytes of intToBytes in the order returned.
		int timestamp=currentTimestamp();
		byte []byts=new byte[7];
		byts[0]=(byte)0xe2;
		byts[1]=(byte)sequenceNumber;
		byts[2]=SFBLETools.intToBytes(timestamp)[0];
		byts[3]=SFBLETools.intToBytes(timestamp)[1];
		byts[4]=SFBLETools.intToBytes(timestamp)[2];
		byts[5]=SFBLETools.intToBytes(timestamp)[3];
		byts[6]=(byte)(byts[0]+byts[1]+byts[2]+byts[3]+byts[4]+byts[5]);
		writeCharacteristic.setValue(byts);
		sfble.SFBLE_WriteCharacteristic(writeCharacteristic);
	}
	
	/**
	 * 将各数据包解析成详细的记录
	 * @param pkt
	 */
	private void parseRecordPacket(byte[] pkt){
		// A type-1 packet carries the base time in bytes 2–5, then one (steps, calories×10) pair
		// per minute up to the checksum; a 19-byte packet yields six records at base+0 through
		// base+300 s.
		if(pkt[1]==1){
			if(pkt.length<6){
				return;
			}
			baseTime=SFBLETools.byteArrayToInt(new byte[]{pkt[2],pkt[3],pkt[4],pkt[5]});
			for(int i=6;i<pkt.length-1;i=i+2){
				HashMap<String,String> record=new HashMap<String,String>();				
				record.put("kssj",formatTimestamp(baseTime+(i-6)/2*60,"yyyy-MM-dd HH:mm:ss"));
				record.put("jssj",formatTimestamp(baseTime+(i-6)/2*60+60,"yyyy-MM-dd HH:mm:ss"));
				record.put("sjbs",String.valueOf(pkt[i]&0xFF));
				record.put("bxjl",String.valueOf((pkt[i]&0xFF)*stride));
				record.put("hdzt",String.valueOf(sportStateFor(pkt[i]&0xFF,1)));
				// In an 18-byte packet the last pair at i=16 has no calorie byte, since byte 17 is
				// the checksum, so that record stays without "rlxh".
				if(i+1<=pkt.length-2){
					record.put("rlxh",  String.valueOf((double)pkt[i+1]/10)  );
				}
				records.add(record);
			}
		}else if(pkt[1]==2){
			// In a type-2 packet, byte 2 is the calorie value for the last record already queued,
			// and each later even index i pairs steps at i-1 with calories at i; i=4 starts at
			// baseTime+420 s.
			for(int i=2;i<pkt.length-1;i=i+2){
				if(i==2){
						if(!records.isEmpty()){
							records.get(records.size()-1).put("rlxh",  String.valueOf((double)pkt[i]/10)  );
						}
				}else{
						HashMap<String,String> record=new HashMap<String,String>();
						record.put("kssj",formatTimestamp(baseTime+(i-2)/2*60+360,"yyyy-MM-dd HH:mm:ss"));
						record.put("jssj",formatTimestamp(baseTime+(i-2)/2*60+360+60,"yyyy-MM-dd HH:mm:ss"));
						record.put("sjbs",String.valueOf(pkt[i-1]&0xFF));
						record.put("bxjl",String.valueOf((pkt[i-1]&0xFF)*stride));
						record.put("hdzt",String.valueOf(sportStateFor(pkt[i-1]&0xFF,1)));
						record.put("rlxh",  String.valueOf((double)pkt[i]/10)  );
						records.add(record);
				}
			}
		}
	}

	/**
	 * 解析序列号是否递增
	 * 有循环的递增
	 * @return
	 */
	private boolean isSequential(List<Integer> sequenceNumbers){
		// Each number below 15 must be followed by itself plus one, and 15 by 0, so 14,15,0,1
		// passes; numbers above 15 are not checked, and lists of zero or one entry pass.
		boolean result=true;
		for(int i=0;i<sequenceNumbers.size()-1;i++){
			if(sequenceNumbers.get(i)<15){
				if(sequenceNumbers.get(i)+1==sequenceNumbers.get(i+1)){
					
				}else{
					result=false;
					break;
				}
			}else if(sequenceNumbers.get(i)==15){
				if(sequenceNumbers.get(i+1)==0){
					
				}else{
					result=false;
					break;
				}
			}
		}
		Log.i("HW", result?"循环":"不循环");
		return result;
	}
	
	/**
	 * 校验和是否正确
	 * @param pkts
	 * @return
	 */
	private boolean verifyChecksums(List<byte[]> pkts){
		boolean result=true;
		// Stops at the first packet whose truncated byte sum differs from its last byte.
		for(int i=0;i<pkts.size();i++){
			byte sum=(byte)sumBytes(pkts.get(i));
			if(sum!=pkts.get(i)[pkts.get(i).length-1]){
				result=false;				
				break;
			}
		}
		Log.i("HW", result?"校验和正确":"校验和不正确");
		return result;
	}
	
	/**
	 * 包总数是否正确
	 * @param pkts
	 * @return
	 */
	private boolean verifyPacketCount(List<byte[]> pkts){
		boolean result=false;
		// The closing packet's byte 2 must equal the number of packets before it: with five
		// buffered packets it must read 4.
		byte[] last=pkts.get(pkts.size()-1);
		if(last.length>2 && last[2]==pkts.size()-1){
			result=true;
		}
		Log.i("HW", result?"包总数正确":"包总数不正确");
		return result;
	}
	
	/**
	 * 将临时存放在records中的记录按天信息拼接成详细的sportInfo
	 * 更新currentSportInfo，并添加到sportInfos中
	 */
	private void saveSportRecords(){		
		// Starts a new SportInfo for the first record and whenever a record's date is later than
		// the current one's; a record from an earlier date is added to the current day.
		for(int i=0;i<records.size();i++){
			HashMap<String,String> record=records.get(i);
			if(currentSportInfo==null){
				currentSportInfo = SFBLEBraceletEntity.getInstance().new SportInfo();
				sportInfos.add(currentSportInfo);
			}else{
				Date totalRecordDate=parseDate(currentSportInfo.getDtCLSJ(), "yyyy-MM-dd");
				Date currentRecordDate=parseDate(record.get("kssj").substring(0,10), "yyyy-MM-dd");
				if(totalRecordDate.before(currentRecordDate)){
					currentSportInfo = SFBLEBraceletEntity.getInstance().new SportInfo();
					sportInfos.add(currentSportInfo);					
				}
			}
			
			Log.i("HW", "开始:"+record.get("kssj")+";结束:"+record.get("jssj")+";步数:"+record.get("sjbs")+";距离:"+Math.round(Float.parseFloat(record.get("bxjl"))/100)+";状态:"+record.get("hdzt")+";消耗:"+record.get("rlxh"));
			// Distance is steps×stride divided by 100 and rounded: 80 steps × stride 70 = 5600,
			// giving 56.
			currentSportInfo.setiBXJL(currentSportInfo.getiBXJL()+Math.round(Float.parseFloat(record.get("bxjl"))/100));
			currentSportInfo.setiSJBS(currentSportInfo.getiSJBS()+Integer.valueOf(record.get("sjbs")));
			currentSportInfo.setDblBMR(bmr);
			currentSportInfo.setDblRLXH(currentSportInfo.getDblRLXH()+Double.valueOf(record.get("rlxh")));
			// The per-minute lists are comma-terminated strings extended by one entry per record,
			// e.g. "785,786,".
			currentSportInfo.setAiKSSJ((currentSportInfo.getAiKSSJ()==null?"":currentSportInfo.getAiKSSJ())+String.valueOf(parseMinuteOfDay(record.get("kssj")))+",");
			currentSportInfo.setAiJSSJ((currentSportInfo.getAiJSSJ()==null?"":currentSportInfo.getAiJSSJ())+String.valueOf(parseMinuteOfDay(record.get("jssj")))+",");
			currentSportInfo.setAiSJBS((currentSportInfo.getAiSJBS()==null?"":currentSportInfo.getAiSJBS())+record.get("sjbs")+",");
			currentSportInfo.setAiBXJL((currentSportInfo.getAiBXJL()==null?"":currentSportInfo.getAiBXJL())+String.valueOf(Math.round(Float.parseFloat(record.get("bxjl"))/100))+",");
			currentSportInfo.setAiHDZT((currentSportInfo.getAiHDZT()==null?"":currentSportInfo.getAiHDZT())+record.get("hdzt")+",");
			currentSportInfo.setAdblRLXH((currentSportInfo.getAdblRLXH()==null?"":currentSportInfo.getAdblRLXH())+record.get("rlxh")+",");
			currentSportInfo.setDtCLSJ(record.get("kssj").substring(0,10));
			// An idle minute counts toward the KX totals; a low minute counts toward the HD
			// totals; medium and above count toward HD and also YX time.
			if(Integer.valueOf(record.get("hdzt"))==SPORT_STATE_IDLE){
				currentSportInfo.setiKXSJ(currentSportInfo.getiKXSJ()+1);
				currentSportInfo.setDblKXXH(currentSportInfo.getDblKXXH()+Double.valueOf(record.get("rlxh")));
			}else if(Integer.valueOf(record.get("hdzt"))==SPORT_STATE_LOW){
				currentSportInfo.setiHDSJ(currentSportInfo.getiHDSJ()+1);
				currentSportInfo.setDblHDXH(currentSportInfo.getDblHDXH()+Double.valueOf(record.get("rlxh")));
			}else if(Integer.valueOf(record.get("hdzt"))==SPORT_STATE_MED ||
					Integer.valueOf(record.get("hdzt"))==SPORT_STATE_HIGH ||
					Integer.valueOf(record.get("hdzt"))==SPORT_STATE_SUPER_HIGH){
				currentSportInfo.setiHDSJ(currentSportInfo.getiHDSJ()+1);
				currentSportInfo.setiYXSJ(currentSportInfo.getiYXSJ()+1);
				currentSportInfo.setDblHDXH(currentSportInfo.getDblHDXH()+Double.valueOf(record.get("rlxh")));
			}
			sportInfos.set(sportInfos.size()-1, currentSportInfo);
		}		
	}

	@Override
	public void onReceive(int code, final BluetoothGattCharacteristic characteristic) {
		if(code==23){	//服务发现完成
			service = sfble.SFBLE_GetSupportedGattService(UUID.fromString(GattAttributes.HW_SERVICE));
			writeCharacteristic=sfble.SFBLE_GetCharacteristic(service, UUID.fromString(GattAttributes.HW_WRITE));
			notifyCharacteristic=sfble.SFBLE_GetCharacteristic(service, UUID.fromString(GattAttributes.HW_NOTIFY));
			if(notifyCharacteristic!=null){
				// Notifications are enabled only when the characteristic advertises them; without
				// that, no code-24 events arrive.
				if((notifyCharacteristic.getProperties()&BluetoothGattCharacteristic.PROPERTY_NOTIFY)!=0){
					sfble.SFBLE_SetCharacteristicNotification(notifyCharacteristic, true, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				}				
			}
		}else{
			if(code==24){//发送命令，接收数据
				if(syncingSport){
					lastPacket=characteristic.getValue();
					// Guards the reads of bytes 0 and 1 further down.
					if(lastPacket==null || lastPacket.length<2){
						return;
					}
					int sequenceNumber=0;
					int packetType=0;
					// The first byte is split by the SFBLETools helpers into the sequence number
					// and the packet type.
					sequenceNumber=SFBLETools.getHightForByte(lastPacket[0]);
					packetType=SFBLETools.getLowForByte(lastPacket[0]);
					switch (packetType) {
						case 0x01:
							// Band profile layout: bytes 1–6 MAC, 7–8 weight×10, 9 age, 10 height,
							// 11 stride, 12 sex, 13–15 step target, 16 checksum.
							if(lastPacket.length<17){
								break;
							}
							sex=SFBLETools.byteArrayToInt(new byte[]{lastPacket[12]});
							stride=SFBLETools.byteArrayToInt(new byte[]{lastPacket[11]});
							Log.i("HW","Mac地址："+SFBLETools.getHexString(new byte[]{lastPacket[1],lastPacket[2],lastPacket[3],lastPacket[4],lastPacket[5],lastPacket[6]}));
							Log.i("HW","性别："+SFBLETools.byteArrayToInt(new byte[]{lastPacket[12]}));
							Log.i("HW","年龄："+SFBLETools.byteArrayToInt(new byte[]{lastPacket[9]}));
							Log.i("HW","身高："+SFBLETools.byteArrayToInt(new byte[]{lastPacket[10]}));
							Log.i("HW","体重："+SFBLETools.byteArrayToInt(new byte[]{lastPacket[7],lastPacket[8]})/10.0);
							Log.i("HW","步幅："+SFBLETools.byteArrayToInt(new byte[]{lastPacket[11]}));
							Log.i("HW","目标步数："+SFBLETools.byteArrayToInt(new byte[]{lastPacket[13],lastPacket[14],lastPacket[15]}));
							byte sum01=(byte)sumBytes(lastPacket);
							// A bad checksum ends handling with nothing written back.
							if(sum01!=lastPacket[16]){
								break;
							}
							// If any field differs from braceletParam, the phone's profile is sent
							// instead of an acknowledge.
							if((braceletParam.getiSex()!=sex) || 
							   (braceletParam.getiCurrentStepsTarget()!=SFBLETools.byteArrayToInt(new byte[]{lastPacket[13],lastPacket[14],lastPacket[15]})) ||
							   (braceletParam.getiStride()!=SFBLETools.byteArrayToInt(new byte[]{lastPacket[11]})) ||
							   (braceletParam.getiAge()!=SFBLETools.byteArrayToInt(new byte[]{lastPacket[9]})) ||
							   (braceletParam.getiHeight()!=SFBLETools.byteArrayToInt(new byte[]{lastPacket[10]})) ||
							   (Math.round(braceletParam.getdWeight()*10)!=SFBLETools.byteArrayToInt(new byte[]{lastPacket[7],lastPacket[8]}))){
								sendProfile(sequenceNumber);
								break;
							}
							sendSwitchCommand(sequenceNumber,true);
							break;
						case 0x02:	
							if(lastPacket.length<6){
								break;
							}
							byte sum02=(byte)sumBytes(lastPacket);
							if(sum02!=lastPacket[5]){
								break;
							}
							// If the band reports 1000 and the phone's value is 1045, the
							// difference of 45 exceeds 30 and a time sync is written instead of an
							// acknowledge.
							int sub02=Math.abs(SFBLETools.byteArrayToInt(new byte[]{lastPacket[1],lastPacket[2],lastPacket[3],lastPacket[4]})-currentTimestamp());
							if(sub02>30){
								sendTimeSync(sequenceNumber);
								break;
							}
							sendSwitchCommand(sequenceNumber,true);
							break;
						case 0x03:
							if(lastPacket.length<15){
								break;
							}
							byte sum03=(byte)sumBytes(lastPacket);
							if(sum03!=lastPacket[14]){
								break;
							}
							sendSwitchCommand(sequenceNumber,true);
							break;
						case 0x04:	//运动记录数据包
							sequenceNumbers.add(sequenceNumber);
							packets.add(lastPacket);
							// A value of 3 in byte 1 marks the closing packet of a record batch.
							if(lastPacket[1]==0x03){
								if(isSequential(sequenceNumbers)){
									if(verifyChecksums(packets)){	
										if(verifyPacketCount(packets)){
											// Every buffered packet except the closing one is
											// parsed in arrival order, so type-2 packets reuse the
											// base time from the type-1 packet before them.
											for(int i=0;i<packets.size()-1;i++){
												byte[] packet=packets.get(i);
												parseRecordPacket(packet);
											}
											saveSportRecords();
											records.clear();
											sendSwitchCommand(sequenceNumber,true);
										}
									}
								}
								// Cleared regardless of outcome so the next batch starts empty;
								// when a check fails, no acknowledge is sent.
								packets.clear();
								sequenceNumbers.clear();
							}		
							break;				
						case 0x05:
							break;
						case 0x06:	//断开连接并返回运动数据
							Log.i("HW","断开");
							// Disconnects before the checksum test, so even a packet that fails
							// the check ends the connection.
							sfble.SFBLE_Disconnect();
							if(lastPacket.length<6){
								break;
							}
							byte sum05=(byte)sumBytes(lastPacket);
							if(sum05!=lastPacket[5]){
								break;
							}
							if(sportInfos!=null){
								// sportInfos is set to null after delivery, so a repeated type-6
								// packet does not deliver the data again.
								currentSportInfo=null;
								dataCallback.onGetSportData(sportInfos);
								sportInfos=null;
							}	
							break;	
					    default:	
							break;
					}	
				}else{
					if(bindPending){
						dataCallback.onBindBracelet(true);
					}
				}
			}		
		}
	}

	@Override
	public void BindBracelet() {
		// Bind mode: each later notification goes to the bind branch of onReceive instead of the
		// packet switch.
		syncingSport=false;
		bindPending=true;
		sfble.SFBLE_DiscoverServices();		
	}

	@Override
	public void GetSleepData() {
		
	}

	@Override
	public void GetStepData() {
		
	}

	@Override
	public void GetHeartRateData() {
		
	}

	@Override
	public void GetAllData() {
		
	}

	@Override
	public void GetBraceletInfo() {
		
	}

	/**
	 * 同步手环中的运动数据，参数未使用
	 */
	@Override
	public void GetSportData(String time) {
		// Fresh buffers are created before discovery so the packets that arrive once notifications
		// start land in empty lists.
		packets=new ArrayList<byte[]>();
		sequenceNumbers=new ArrayList<Integer>();
		sportInfos=new ArrayList<SFBLEBraceletEntity.SportInfo>();
		currentSportInfo=null;
		syncingSport=true;
		bindPending=false;
		sfble.SFBLE_DiscoverServices();
	}

	@Override
	public void SetBraceletParam(SFBLEBraceletEntity.BraceletParam param) {
		braceletParam=param;
		// The BMR is derived from the phone-side parameters here, not from the profile the band
		// reports.
		bmr=computeBmr(braceletParam.getiSex(),braceletParam.getiHeight(),(float)braceletParam.getdWeight(),braceletParam.getiAge());
		dataCallback.onSetBraceletParam(true);
	}

}
