/*
 * Translates character and key codes into the numbers the getScanCode methods return, using three
 * static lookup tables. One table mixes characters with a few control codes, one holds printable
 * characters only, and one holds named keys such as arrows and function keys plus some
 * punctuation. The constructor fills all three, and because the maps are static every instance
 * shares them; each further construction re-puts identical entries. Lookups made before any
 * instance is constructed find empty maps. Each getter is a plain map lookup that answers -999 for
 * any code its table does not hold.
 */
package com.ralbenia.elcloud.common;

import java.util.HashMap;

public class KeyMapData {
	/**
	 * Characters plus a few control codes (8, 10, 16, 127). Both characters on one key share a
	 * value, e.g. 49 and 33 (1 and !) both give 2.
	 */
	private static HashMap <Integer,Integer> keyCodeMap = new HashMap<Integer, Integer>();
	
	/**
	 * Printable characters only; unlike keyCodeMap it has no entry for 32, 8, 10, 16, 127 or 96,
	 * so getScanCodeCommon returns -999 for those.
	 */
	private static HashMap <Integer,Integer> commonCodeMap = new HashMap<Integer, Integer>();
	/**
	 * Named keys, then punctuation and digits. It has no entries from 65 to 90, so those codes
	 * return -999 here. Codes 112 to 123 are taken by F1 to F12, so a character in that range
	 * yields a function-key value.
	 */
	private static HashMap <Integer, Integer> specialCodeMap = new HashMap<Integer, Integer>();
	
	/**
	 * The three fills write to separate maps, so the order of these calls does not matter.
	 */
	public KeyMapData(){
		initialize();
		initializeCommon();
		initializeSpecial();
	}
	
	/*
	 * There are some differences between unicodes of android and normal keyboard. 
	 * So, we need some changes or extends this method or HashMap keyCodeMap.  
	 */
	private void initialize(){
		keyCodeMap.put(96,41);//`			
		keyCodeMap.put(126,41);//~
		keyCodeMap.put(49,2);//1
		keyCodeMap.put(33,2);//!
		keyCodeMap.put(50,3);//2
		keyCodeMap.put(64,3);//@
		keyCodeMap.put(51,4);//3
		keyCodeMap.put(35,4);//#
		keyCodeMap.put(52,5);//4
		keyCodeMap.put(36,5);//$
		keyCodeMap.put(53,6);//5
		keyCodeMap.put(37,6);//%
		keyCodeMap.put(54,7);//6
		keyCodeMap.put(94,7);//^
		keyCodeMap.put(55,8);//7
		keyCodeMap.put(38,8);//&
		keyCodeMap.put(56,9);//8
		keyCodeMap.put(42,9);//*
		keyCodeMap.put(57,10);//9
		keyCodeMap.put(40,10);//(
		keyCodeMap.put(48,11);//0
		keyCodeMap.put(41,11);//)
		keyCodeMap.put(45,	12);
		keyCodeMap.put(95,12);//_
		keyCodeMap.put(61,13);
		keyCodeMap.put(43, 13);
		// From here letter codes come in pairs that share one value, e.g. 113 and 81 both map to
		// 16.
		keyCodeMap.put(113, 16);
		keyCodeMap.put(81, 16);
		keyCodeMap.put(119, 17);
		keyCodeMap.put(87, 17);
		keyCodeMap.put(101,18);
		keyCodeMap.put(69,18);
		keyCodeMap.put(114,19);
		keyCodeMap.put(82,19);
		keyCodeMap.put(116,20);
		keyCodeMap.put(84,20);
		keyCodeMap.put(121,21);
		keyCodeMap.put(89,21);
		keyCodeMap.put(117,22);
		keyCodeMap.put(85,22);
		keyCodeMap.put(105,23);
		keyCodeMap.put(73,23);
		keyCodeMap.put(111,24);
		keyCodeMap.put(79,24);
		keyCodeMap.put(112,25);
		keyCodeMap.put(80,25);
		keyCodeMap.put(91,26);
		keyCodeMap.put(123,26);
		keyCodeMap.put(93,27);
		keyCodeMap.put(125,27);
		keyCodeMap.put(97,30);
		keyCodeMap.put(65,30);		
		keyCodeMap.put(115,31);
		keyCodeMap.put(83,31);
		keyCodeMap.put(100,32);
		keyCodeMap.put(68,32);
		keyCodeMap.put(102,33);
		keyCodeMap.put(70,33);
		keyCodeMap.put(103,34);
		keyCodeMap.put(71,34);
		keyCodeMap.put(104,35);
		keyCodeMap.put(72,35);
		keyCodeMap.put(106,36);
		keyCodeMap.put(74,36);
		keyCodeMap.put(107,37);
		keyCodeMap.put(75,37);
		keyCodeMap.put(108,38);
		keyCodeMap.put(76,38);
		keyCodeMap.put(59,39);
		keyCodeMap.put(58,39);
		keyCodeMap.put(39, 40);
		keyCodeMap.put(34,40);
		keyCodeMap.put(92, 43);
		keyCodeMap.put(124,43);
		keyCodeMap.put(122,44);
		keyCodeMap.put(90,44);		
		keyCodeMap.put(120,45);
		keyCodeMap.put(88,45);
		keyCodeMap.put(99,46);
		keyCodeMap.put(67,46);
		keyCodeMap.put(118,47);
		keyCodeMap.put(86,47);
		keyCodeMap.put(98,48);
		keyCodeMap.put(66,48);
		keyCodeMap.put(110,49);
		keyCodeMap.put(78, 49);
		keyCodeMap.put(109, 50);
		keyCodeMap.put(77, 50);
		keyCodeMap.put(44, 51);
		keyCodeMap.put(60,51);
		keyCodeMap.put(46,52);
		keyCodeMap.put(62, 52);
		keyCodeMap.put(47, 53);
		keyCodeMap.put(63,53);
		// These control entries give the same values as specialCodeMap: 127 gives 211 like Delete,
		// 8 gives 14 like Backspace, 10 gives 28 like Enter, 16 gives 42 like Shift.
		keyCodeMap.put(127, 211);
		keyCodeMap.put(32,57);
		keyCodeMap.put(16,42);
		keyCodeMap.put(8,14);
		keyCodeMap.put(10, 28);		
	}
	
	public int getScanCode(int unicode){
		Integer i = keyCodeMap.get(unicode);
		if(i!= null){
			return i;
		}
		else{
			// -999 is the not-found value shared by all three getters, so callers have to test for
			// it before sending the result on.
			return -999;
		}
	}
	
	/**
	 * There are some differences between unicodes of android and normal keyboard. 
	 * So, we need some changes or extends this method or HashMap specialCodeMap.  
	 */
	private void initializeSpecial(){
		// Codes 9, 17, 18, 20 and 27 exist only in this map, so Tab, Ctrl, Alt, Caps Lock and
		// Escape resolve only through getScanCodeSpecial.
		specialCodeMap.put(18,56);//Alt
		specialCodeMap.put(10,28);//Enter
		specialCodeMap.put(8, 14);//Backspace
		specialCodeMap.put(17, 29);//Ctrl
		specialCodeMap.put(9,15);//Tab
		specialCodeMap.put(16,42);//Shift
		specialCodeMap.put(20,58);//Caps Lock
		specialCodeMap.put(32,57);//Space
		specialCodeMap.put(27,1);//Escape
		specialCodeMap.put(33, 201);//Page Up
		specialCodeMap.put(34, 209);//Page Down
		specialCodeMap.put(35, 207);//End
		specialCodeMap.put(36, 199);//Home
		specialCodeMap.put(37, 203);//Left
		specialCodeMap.put(38, 200);//Up
		specialCodeMap.put(39, 205);//Right
		specialCodeMap.put(40, 208);//Down
		// 226, 224, 227 and 225 give the same four values as Left, Up, Right and Down above.
		specialCodeMap.put(226, 203);
		specialCodeMap.put(224, 200);
		specialCodeMap.put(227, 205);
		specialCodeMap.put(225, 208);
		specialCodeMap.put(154, 183);//Print Screen
		specialCodeMap.put(155, 210);//Insert
		specialCodeMap.put(112, 59);//F1
		specialCodeMap.put(113, 60);
		specialCodeMap.put(114, 61);
		specialCodeMap.put(115, 62);
		specialCodeMap.put(116, 63);
		specialCodeMap.put(117, 64);
		specialCodeMap.put(118, 65);
		specialCodeMap.put(119, 66);
		specialCodeMap.put(120, 67);
		specialCodeMap.put(121, 68);
		specialCodeMap.put(122, 87);
		specialCodeMap.put(123, 88);//F12
		specialCodeMap.put(144, 69);//Num Lock
		specialCodeMap.put(145, 70);//Scroll Lock
		specialCodeMap.put(127, 211);//Delete
		
		// From here the entries repeat keyCodeMap's values for many punctuation and digit codes.
		specialCodeMap.put(96,41);//`			
		specialCodeMap.put(126,41);//~
		specialCodeMap.put(49,2);//1
		specialCodeMap.put(50,3);//2
		specialCodeMap.put(64,3);//@
		specialCodeMap.put(51,4);//3
		specialCodeMap.put(52,5);//4
		specialCodeMap.put(53,6);//5
		specialCodeMap.put(37,6);//%
		specialCodeMap.put(54,7);//6
		specialCodeMap.put(94,7);//^
		specialCodeMap.put(55,8);//7
		specialCodeMap.put(38,8);//&
		specialCodeMap.put(56,9);//8
		specialCodeMap.put(42,9);//*
		specialCodeMap.put(57,10);//9
		specialCodeMap.put(40,10);//(
		specialCodeMap.put(48,11);//0
		specialCodeMap.put(41,11);//)
		specialCodeMap.put(45,	12);
		specialCodeMap.put(95,12);//_
		specialCodeMap.put(61,13);
		specialCodeMap.put(43, 13);
		specialCodeMap.put(91,26);
		specialCodeMap.put(93,27);
		specialCodeMap.put(125,27);
		specialCodeMap.put(59,39);
		specialCodeMap.put(58,39);
		specialCodeMap.put(39, 40);
		specialCodeMap.put(92, 43);
		specialCodeMap.put(124,43);
		specialCodeMap.put(44, 51);
		specialCodeMap.put(60,51);
		specialCodeMap.put(46, 52);
		specialCodeMap.put(62,52);
		specialCodeMap.put(47, 53);
		specialCodeMap.put(63,53);
	}
	
	/**
	 * This is special code map. To fit special key code of android, we separate its array. 
	 * We cannot save these key codes to commonCodeMap
	 */
	public int getScanCodeSpecial(int unicode){
		Integer i = specialCodeMap.get(unicode);
		if(i!= null){
			return i;
		}
		else{
			return -999;
		}
	}
	
	/**
	 *  These key codes expressed at every each keys. 
	 *  There are some differences between its unicode and unicode from android.
	 *  Thus, I create common key code map.
	 */
	private void initializeCommon(){
		
		// Every code this map shares with keyCodeMap gets the same value there, e.g. 60 and 44
		// both give 51 in each.
		commonCodeMap.put(60,51);//<
		commonCodeMap.put(62,52);//>

		commonCodeMap.put(126,41);//~

		commonCodeMap.put(95,12);//_
		commonCodeMap.put(61,13);//=
		commonCodeMap.put(43,13);//+

		commonCodeMap.put(42,9);//*

		commonCodeMap.put(94,7);//^
		commonCodeMap.put(37,6);//%
		commonCodeMap.put(35,4);//#

		commonCodeMap.put(33,2);//!
		commonCodeMap.put(63,53);//?
		commonCodeMap.put(46,52);//.
		commonCodeMap.put(44,51);//,

		commonCodeMap.put(38,8);//&
		commonCodeMap.put(36,5);//$

		commonCodeMap.put(40,10);//(
		commonCodeMap.put(41,11);//)

		commonCodeMap.put(47,53);///
		commonCodeMap.put(91,26);//[
		commonCodeMap.put(123,26);//{
		commonCodeMap.put(93,27);//]
		commonCodeMap.put(125,27);//}

		commonCodeMap.put(59,39);//;
		commonCodeMap.put(58,39);//:
		commonCodeMap.put(39,40);//'
		commonCodeMap.put(34,40);//"

		commonCodeMap.put(92,43); // \ backslash
		commonCodeMap.put(124,43); // | bar

		commonCodeMap.put(45,12);//-
		commonCodeMap.put(64,3); // @
	
		
		commonCodeMap.put(49,2); //1
		commonCodeMap.put(50,3); //2
		commonCodeMap.put(51, 4);
		commonCodeMap.put(52, 5);
		commonCodeMap.put(53, 6);
		commonCodeMap.put(54, 7);
		commonCodeMap.put(55, 8);
		commonCodeMap.put(56, 9);
		commonCodeMap.put(57,10);
		commonCodeMap.put(48,11);
		
		commonCodeMap.put(113,16);
		commonCodeMap.put(81,16);
		commonCodeMap.put(119,17);
		commonCodeMap.put(87,17);
		commonCodeMap.put(101,18);
		commonCodeMap.put(69,18);
		commonCodeMap.put(114,19);
		commonCodeMap.put(82,19);
		commonCodeMap.put(116,20);
		commonCodeMap.put(84,20);
		commonCodeMap.put(121,21);
		commonCodeMap.put(89,21);
		commonCodeMap.put(117,22);
		commonCodeMap.put(85,22);
		commonCodeMap.put(105,23);
		commonCodeMap.put(73,23);
		commonCodeMap.put(111,24);
		commonCodeMap.put(79,24);
		commonCodeMap.put(112,25);
		commonCodeMap.put(80,25);
		
		commonCodeMap.put(97,30);
		commonCodeMap.put(65,30);
		commonCodeMap.put(115,31);
		commonCodeMap.put(83,31);
		commonCodeMap.put(100,32);
		commonCodeMap.put(68,32);
		commonCodeMap.put(102,33);
		commonCodeMap.put(70,33);
		commonCodeMap.put(103,34);
		commonCodeMap.put(71,34);
		commonCodeMap.put(104,35);
		commonCodeMap.put(72,35);
		commonCodeMap.put(106,36);
		commonCodeMap.put(74,36);
		commonCodeMap.put(107,37);
		commonCodeMap.put(75,37);
		commonCodeMap.put(108,38);
		commonCodeMap.put(76,38);
			
		commonCodeMap.put(122,44);
		commonCodeMap.put(90,44);		
		commonCodeMap.put(120,45);
		commonCodeMap.put(88,45);
		commonCodeMap.put(99,46);
		commonCodeMap.put(67,46);
		commonCodeMap.put(118,47);
		commonCodeMap.put(86,47);
		commonCodeMap.put(98,48);
		commonCodeMap.put(66,48);
		commonCodeMap.put(110,49);
		commonCodeMap.put(78, 49);
		commonCodeMap.put(109, 50);
		commonCodeMap.put(77, 50);
	}
	
	public int getScanCodeCommon(int unicode){
		// Logs every lookup, misses included, before querying the map.
		Log.d("EVENT KEYBOARD", "[getScanCodeCommon] unicode = " + unicode);
		Integer i = commonCodeMap.get(unicode);
		if(i!= null){
			return i;
		}
		else{
			return -999;
		}
	}
}
