/*
 * Polls for disks that appear or disappear and reports each change on the RdpdrChannel and the
 * TPSChannel. One instance, created on the first getInstance call, seeds prevDiskMap with the
 * disks known at start; run then calls checkDiskEvent every five seconds. Each poll lists
 * OS-specific roots, compares them with prevDiskMap, and registers or removes a Disk in
 * RdpDevices. It then re-sends client capability and device-available messages and sends the
 * matching TPS create or remove request. removableMap remembers the paths handled so far, so a
 * returning disk is logged as a reconnect.
 */
package com.ralbenia.elcloud.rdp.tools;

import com.ralbenia.elcloud.common.Log;
import com.ralbenia.elcloud.rdp.Common;
import com.ralbenia.elcloud.rdp.Constants;
import com.ralbenia.elcloud.rdp.Options;
import com.ralbenia.elcloud.rdp.Utilities_Localised;
import com.ralbenia.elcloud.rdp.rdp5.rdpdr.Disk;
import com.ralbenia.elcloud.rdp.rdp5.rdpdr.RdpDevices;
import com.ralbenia.elcloud.rdp.rdp5.rdpdr.RdpdrChannel;
import com.ralbenia.elcloud.rdp.rdp5.tpshell.TPSChannel;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

public class DiskManager extends Thread {
  public static final int MAX_DISK_VOLUMES = 5;
  /**
   * Holds the single instance that getInstance creates lazily.
   */
  private static DiskManager dManager = null;
  /**
   * Only incremented for the poll log message.
   */
  @Deprecated
  private static int count = 0;
  /**
   * Monitor that run holds for the whole polling loop.
   */
  private Object lock = new Object();
  /**
   * Disks known at the last poll, keyed by absolute path with a name as value; seeded by
   * initDiskList and changed on every add and remove.
   */
  private HashMap prevDiskMap = null;

  /**
   * Paths this class has added or removed at least once; entries are put but never taken out here,
   * so a path that returns after removal takes the reconnect branch.
   */
  private HashMap removableMap = new HashMap();
  /**
   * Mac only: maps a volume's absolute path to the shortened name it was registered under, so
   * removal finds the same device and sends the same TPS name.
   */
  private HashMap usbDevices = new HashMap();


  /**
   * Registers an RdcShutdownHooker with the runtime and loads the starting disk list, so disks
   * present at startup count as known and are not reported as new while they stay attached.
   */
  private DiskManager() {
    Runtime.getRuntime().addShutdownHook(new RdcShutdownHooker("RDS Client shutdown hooker"));

    Log.d("RDP Disk mapping", "[DiskManager] disk manager initialize");
    
    initDiskList();
  }

  /** get DiskManger instance */
  public static DiskManager getInstance() {
    // Creates the instance on the first call and returns that same instance afterwards; the
    // shutdown hook and the disk snapshot are taken at that moment.
    if (dManager == null)
      dManager = new DiskManager();
    return dManager;
  }

  /** thread run method. **/
  public void run() {
    try {
      // Waits 20 seconds before the first poll, then polls every 5 seconds. Any exception,
      // including an interrupt during sleep, leaves the loop and ends the thread after logging the
      // message.
      sleep(20000L);
      synchronized (lock) {
        while (true) {
          sleep(5 * 1000); // 검사 스레드 시간
          Log.d("RDP Disk mapping", "[DiskManager] running : " + count++);
          checkDiskEvent();
        }
      }
    } catch (Exception e) {
      Log.e("RDP Disk mapping", "[DiskManager] thread running error : " + e.getMessage());
    }
  }

  // agent disk list setting
  private void initDiskList() {
    try {
      // If loading fails, the stack trace is printed and prevDiskMap stays null.
      prevDiskMap = Utilities_Localised.getDiskAll();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** disk status check **/
  public void checkDiskEvent() {
    try {
      // Both channels are read from shared static state at each poll, and every change found in
      // this poll is reported on both of them.
      RdpdrChannel rdpChannel = Common.rdp.getRdpdrChannel();
      TPSChannel tpsChannel = Common.tpsChannel;

      String key = "";
      File[] files = null;
      HashMap currentDisks = new HashMap();
      HashSet<File> newDisk = new HashSet<>();
      HashSet<File> delDisk = new HashSet<>();

      // Each OS branch takes the same steps: collect readable candidate roots, find new and
      // vanished paths, then apply all additions before the removals.
      switch (Constants.OS) {
        case Constants.WINDOWS :// wind disk map
          File[] diskRoots = File.listRoots();
          for (int i = 0; i < diskRoots.length; i++) {
            if (diskRoots[i].canRead()) {
              // A readable root missing from prevDiskMap is new; for example, "E:\" appears after
              // a USB stick is plugged in.
              if (!prevDiskMap.containsKey(diskRoots[i].getAbsolutePath())) {
                newDisk.add(diskRoots[i]);
              }
              // currentDisks collects every readable path seen in this poll. Any known path missing from
              // it, including one that became unreadable, is treated as removed.
              currentDisks.put(diskRoots[i].getAbsolutePath(), null);
            }
          }

          // Every previously known path not seen as readable in this poll is queued for removal,
          // including paths loaded at startup.
          String[] prevKeys = (String[]) prevDiskMap.keySet().toArray(new String[prevDiskMap.size()]);
          for (int i = 0; i < prevKeys.length; i++) {
            if (!currentDisks.containsKey(prevKeys[i])) { // 들어온 디스크가 없으면
              delDisk.add(new File(prevKeys[i]));
            }
          }

          files = newDisk.toArray(new File[newDisk.size()]);
          for (int i = 0; i < files.length; i++) {
            // A path already in removableMap was handled before, so only prevDiskMap is updated;
            // otherwise the path is also recorded in removableMap. Both branches then register the
            // disk and notify the server in the same way.
            if (removableMap.containsKey(files[i].getPath())) {
              Log.d("RDP Disk mapping", "[DiskManager] reconnect disk event [" + i + "]");
              // 분리했다가 재 연결된 디스크 .
              prevDiskMap.put(files[i].getAbsolutePath(), files[i].getAbsolutePath().substring(0, 1));
              Disk disk = new Disk();
              key = files[i].getAbsolutePath();
              // Windows disks are named by the first character of the root path, so "E:\" gives
              // "E", which is used for the Disk, prevDiskMap and the TPS request.
              disk.setName(files[i].getAbsolutePath().substring(0, 1));
              disk.setLocalPath(key);
              // The disk is registered before send_clientcapability and send_available, and the
              // TPS create request follows these device-redirection messages.
              RdpDevices.getInstance().register(disk);
              // RDP Disk Send
              rdpChannel.send_clientcapability();
              rdpChannel.send_available();
              // TPS Disk Send
              tpsChannel.sendCreateDevice(files[i].getAbsolutePath().substring(0, 1));
            } else {
              Log.d("RDP Disk mapping", "[DiskManager] new connect disk event [" + i + "]");
              // 새로운 디스크 . 추가
              prevDiskMap.put(files[i].getAbsolutePath(), files[i].getAbsolutePath().substring(0, 1));
              removableMap.put(files[i].getAbsolutePath(), files[i].getAbsolutePath().substring(0, 1));
              Disk disk = new Disk();
              key = files[i].getAbsolutePath();
              disk.setName(files[i].getAbsolutePath().substring(0, 1));
              disk.setLocalPath(key);
              RdpDevices.getInstance().register(disk);
              // RDP Disk Send
              rdpChannel.send_clientcapability();
              rdpChannel.send_available();
              // TPS Disk Send
              tpsChannel.sendCreateDevice(files[i].getAbsolutePath().substring(0, 1));
            }
          }

          files = delDisk.toArray(new File[delDisk.size()]);
          for (int i = 0; i < files.length; i++) {
            Log.d("RDP Disk mapping", "[DiskManager] remove disk event [" + i + "]");
            // Recording the removed path in removableMap makes its later return take the reconnect
            // branch.
            removableMap.put(files[i].getAbsolutePath(), files[i].getAbsolutePath().substring(0, 1));
            prevDiskMap.remove(files[i].getAbsolutePath());
            // The registry index is looked up by disk type and the name used at registration. It
            // is sent in the remove message, and only then is the entry removed from RdpDevices,
            // after which the capability and available messages are sent again.
            int idx = RdpDevices.getInstance().findDevice(RdpDevices.DEVICE_TYPE_DISK,
                files[i].getAbsolutePath().substring(0, 1));
            rdpChannel.send_removeDevice(idx);
            RdpDevices.getInstance().removeDevice(idx);
            rdpChannel.send_clientcapability();
            rdpChannel.send_available();
            // TPS Disk Send
            tpsChannel.sendRemoveDevice(files[i].getAbsolutePath().substring(0, 1));
          }

          break;

        case Constants.LINUX  : // linux
          File[] diskRoots2 = new File("/media").listFiles();

          // listFiles returns null when /media cannot be listed; the guard then finds no disks, so
          // every known path is queued for removal.
          for (int i = 0; diskRoots2 != null && i < diskRoots2.length; i++) {
            if (diskRoots2[i].canRead()) {
              if (!prevDiskMap.containsKey(diskRoots2[i].getAbsolutePath())) {
                newDisk.add(diskRoots2[i]);

              }
              currentDisks.put(diskRoots2[i].getAbsolutePath(), null);
            }
          }

          // 만들어진 장치중 해제된 디스크 장치 찾기

          String[] prevKeys2 = (String[]) prevDiskMap.keySet().toArray(new String[prevDiskMap.size()]);
          for (int i = 0; i < prevKeys2.length; i++) {
            if (!currentDisks.containsKey(prevKeys2[i])) { // 들어온 디스크가 없으면
              // 디스크 삭제 추가
              delDisk.add(new File(prevKeys2[i]));
            }
          }

          files = newDisk.toArray(new File[newDisk.size()]);
          for (int i = 0; i < files.length; i++) {
            if (removableMap.containsKey(files[i].getPath())) {
              Log.d("RDP Disk mapping", "[DiskManager] reconnect disk event [" + i + "]");

              // 분리했다가 재 연결된 디스크 .
              prevDiskMap.put(files[i].getAbsolutePath(), files[i].getName());
              Disk disk = new Disk();
              key = files[i].getAbsolutePath();
              // Linux, Mac and Android disks are named by the last path element; for example,
              // /media/usb0 gives "usb0".
              disk.setName(files[i].getName());
              disk.setLocalPath(key);
              RdpDevices.getInstance().register(disk);

              // RDP Disk Send
              rdpChannel.send_clientcapability();
              rdpChannel.send_available();

              // TPS Disk Send
              tpsChannel.sendCreateDevice(files[i].getName());

            } else {
              Log.d("RDP Disk mapping", "[DiskManager] new connect disk event [" + i + "]");

              // 새로운 디스크 . 추가
              prevDiskMap.put(files[i].getAbsolutePath(), files[i].getName());
              removableMap.put(files[i].getAbsolutePath(), files[i].getName());
              Disk disk = new Disk();
              key = files[i].getAbsolutePath();
              disk.setName(files[i].getName());
              disk.setLocalPath(key);
              RdpDevices.getInstance().register(disk);

              // RDP Disk Send
              rdpChannel.send_clientcapability();
              rdpChannel.send_available();

              // TPS Disk Send
              tpsChannel.sendCreateDevice(files[i].getName());
            }
          }

          files = delDisk.toArray(new File[delDisk.size()]);
          for (int i = 0; i < files.length; i++) {
            Log.d("RDP Disk mapping", "[DiskManager] remove disk event [" + i + "]");

            removableMap.put(files[i].getAbsolutePath(), files[i].getName());
            prevDiskMap.remove(files[i].getAbsolutePath());
            int idx = RdpDevices.getInstance().findDevice(RdpDevices.DEVICE_TYPE_DISK, files[i].getName());
            rdpChannel.send_removeDevice(idx);
            RdpDevices.getInstance().removeDevice(idx);

            rdpChannel.send_clientcapability();
            rdpChannel.send_available();

            // TPS Disk Send
            tpsChannel.sendRemoveDevice(files[i].getName());
          }

          break;

        case Constants.MAC : // osx
          // Mac volumes come from the entries of /Volumes.
          File[] diskRoots3 = new File("/Volumes").listFiles();

          for (int i = 0; i < diskRoots3.length; i++) {
            if (diskRoots3[i].canRead()) {
              if (!prevDiskMap.containsKey(diskRoots3[i].getAbsolutePath())) {
                newDisk.add(diskRoots3[i]);

              }
              currentDisks.put(diskRoots3[i].getAbsolutePath(), null);
            }
          }

          // 만들어진 장치중 해제된 디스크 장치 찾기

          String[] prevKeys3 = (String[]) prevDiskMap.keySet().toArray(new String[prevDiskMap.size()]);
          for (int i = 0; i < prevKeys3.length; i++) {
            if (!currentDisks.containsKey(prevKeys3[i])) { // 들어온 디스크가 없으면
              delDisk.add(new File(prevKeys3[i]));
            }
          }

          files = newDisk.toArray(new File[newDisk.size()]);
          for (int i = 0; i < files.length; i++) {
            if (removableMap.containsKey(files[i].getPath())) {
              Log.d("RDP Disk mapping", "[DiskManager] reconnect disk event [" + i + "]");

              prevDiskMap.put(files[i].getAbsolutePath(), files[i].getName());
              Disk disk = new Disk();
              key = files[i].getAbsolutePath();
              String usbName = files[i].getName();
              // Names longer than 7 characters are cut to their first 7, so "BackupDrive" becomes
              // "BackupD"; RdpDevices and the TPS request get that shortened name, while
              // prevDiskMap keeps the full one.
              if(usbName != null && usbName.length() > 7) {
            	  usbName = usbName.substring(0, 7);
              }
              // Remembers the shortened name by path so that removal can look it up.
              usbDevices.put(key, String.valueOf(usbName));
              disk.setName(usbName);
              disk.setLocalPath(key);
              RdpDevices.getInstance().register(disk);
              // RDP Disk Send
              rdpChannel.send_clientcapability();
              rdpChannel.send_available();
              // TPS Disk Send
              tpsChannel.sendCreateDevice(usbName);
            } else {
              Log.d("RDP Disk mapping", "[DiskManager] new connect disk event [" + i + "]");

              // 새로운 디스크 . 추가
              prevDiskMap.put(files[i].getAbsolutePath(), files[i].getName());
              removableMap.put(files[i].getAbsolutePath(), files[i].getName());
              Disk disk = new Disk();
              key = files[i].getAbsolutePath();
              String usbName = files[i].getName();
              if(usbName != null && usbName.length() > 7) {
            	  usbName = usbName.substring(0, 7);
              }
              usbDevices.put(key, String.valueOf(usbName));
              disk.setName(usbName);
              disk.setLocalPath(key);
              RdpDevices.getInstance().register(disk);

              // RDP Disk Send
              rdpChannel.send_clientcapability();
              rdpChannel.send_available();
              // TPS Disk Send
              tpsChannel.sendCreateDevice(usbName);
            }
          }

          files = delDisk.toArray(new File[delDisk.size()]);
          for (int i = 0; i < files.length; i++) {
            Log.d("RDP Disk mapping", "[DiskManager] remove disk event [" + i + "]");

            removableMap.put(files[i].getAbsolutePath(), files[i].getName());
            prevDiskMap.remove(files[i].getAbsolutePath());
            // The name comes from usbDevices rather than getName, so removal matches the shortened
            // registration name. A path never registered here, such as one from the startup list,
            // has no entry, and its TPS remove request is skipped.
            int idx = RdpDevices.getInstance().findDevice(RdpDevices.DEVICE_TYPE_DISK, (String) usbDevices.get(files[i].getAbsolutePath()));
            rdpChannel.send_removeDevice(idx);
            RdpDevices.getInstance().removeDevice(idx);
            rdpChannel.send_clientcapability();
            rdpChannel.send_available();

            // TPS Disk Send
            String usbName = (String) usbDevices.get(files[i].getAbsolutePath());
            if(usbName != null) {
            	tpsChannel.sendRemoveDevice(usbName);
            }
          }

          break;
        case Constants.ANDROID : // android

          File root_dir = null;
          // The home directory depends on the product type: 0 uses AS_HOME and 1 uses EL_HOME
          // under the user home; any other value ends this poll without scanning.
          if(Options.PRODUCT_TYPE == 0) { // desktop client
            root_dir = new File(Utilities_Localised.getUserHome() + "/" + Constants.AS_HOME);
          }else if (Options.PRODUCT_TYPE == 1){ //tablet client
            root_dir = new File(Utilities_Localised.getUserHome() + "/" + Constants.EL_HOME);
          } else{
            break;
          }
          // The directory is created if it is absent, before /sdcard is scanned.
          if(!root_dir.exists()){
            root_dir.mkdirs();
          }

          File[] diskRoots4 = new File("/sdcard").listFiles();

          for (int i = 0; i < diskRoots4.length; i++) {
            // Only the /sdcard entry named "ralbenia", in any case, is treated as a disk.
            if (diskRoots4[i].canRead() && diskRoots4[i].getName().equalsIgnoreCase("ralbenia")) {
              if (!prevDiskMap.containsKey(diskRoots4[i].getAbsolutePath())) {
                newDisk.add(diskRoots4[i]);

              }
              currentDisks.put(diskRoots4[i].getAbsolutePath(), null);
            }
          }

          // 만들어진 장치중 해제된 디스크 장치 찾기

          String[] prevKeys4 = (String[]) prevDiskMap.keySet().toArray(new String[prevDiskMap.size()]);
          for (int i = 0; i < prevKeys4.length; i++) {
            if (!currentDisks.containsKey(prevKeys4[i])) { // 들어온 디스크가 없으면
              // 디스크 삭제 추가
              delDisk.add(new File(prevKeys4[i]));
            }
          }

          files = newDisk.toArray(new File[newDisk.size()]);
          for (int i = 0; i < files.length; i++) {
            if (removableMap.containsKey(files[i].getPath())) {
              Log.d("RDP Disk mapping", "[DiskManager] reconnect disk event [" + i + "]");

              // 분리했다가 재 연결된 디스크 .
              prevDiskMap.put(files[i].getAbsolutePath(), files[i].getName());
              Disk disk = new Disk();
              key = files[i].getAbsolutePath();
              disk.setName(files[i].getName());
              disk.setLocalPath(key);
              RdpDevices.getInstance().register(disk);

              // RDP Disk Send
              rdpChannel.send_clientcapability();
              rdpChannel.send_available();

              // TPS Disk Send
              tpsChannel.sendCreateDevice(files[i].getName());

            } else {
              Log.d("RDP Disk mapping", "[DiskManager] new connect disk event [" + i + "]");

              // 새로운 디스크 . 추가
              prevDiskMap.put(files[i].getAbsolutePath(), files[i].getName());
              removableMap.put(files[i].getAbsolutePath(), files[i].getName());
              Disk disk = new Disk();
              key = files[i].getAbsolutePath();
              disk.setName(files[i].getName());
              disk.setLocalPath(key);
              RdpDevices.getInstance().register(disk);

              // RDP Disk Send
              rdpChannel.send_clientcapability();
              rdpChannel.send_available();

              // TPS Disk Send
              tpsChannel.sendCreateDevice(files[i].getName());
            }
          }

          files = delDisk.toArray(new File[delDisk.size()]);
          for (int i = 0; i < files.length; i++) {
            Log.d("RDP Disk mapping", "[DiskManager] remove disk event [" + i + "]");

            removableMap.put(files[i].getAbsolutePath(), files[i].getName());
            prevDiskMap.remove(files[i].getAbsolutePath());
            // Android disks are looked up by their entry name, as they were registered.
            int idx = RdpDevices.getInstance().findDevice(RdpDevices.DEVICE_TYPE_DISK, files[i].getName());
            rdpChannel.send_removeDevice(idx);
            RdpDevices.getInstance().removeDevice(idx);

            rdpChannel.send_clientcapability();
            rdpChannel.send_available();

            // TPS Disk Send
            tpsChannel.sendRemoveDevice(files[i].getName());
          }
          break;

        default:
          break;
      }

    } catch (Exception e) {
      // An exception ends the current poll early; changes already made to the maps and the
      // registry stay, and the next poll works from them.
      e.printStackTrace();
    }
  }
}
