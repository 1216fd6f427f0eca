/*
 * Singleton class loader that defines classes from class bytes, read from the classes directory or
 * a given stream, and keeps its own name-to-class map. Before it defines a class, the bytes are
 * rewritten under a freshly generated name. loadClass answers from that map first and delegates to
 * the parent only for names not in it. The uninstallClass methods remap an entry or set it to
 * null, and removeClassFromThis deletes it.
 */
package com.tordevo.sys.classloader;

import com.tordevo.sys.util.ClassModfier;
import com.tordevo.sys.util.StringUtil;
import com.tordevo.sys.util.SystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用程序类加载器
 */
public class AppClassLoader extends ClassLoader {

  private static AppClassLoader _this = new AppClassLoader();

  public static AppClassLoader getInstance() {
    return _this;
  }

  private static Map<String, Class<?>> _nameMap = new HashMap<String, Class<?>>();

  private static long count = 0;

  // 构造函数,设置加载本类的类加载器为其父级加载器
  private AppClassLoader() {
    super(AppClassLoader.class.getClassLoader());
  }

  /** 加载类,需要名字保持一致 **/
  @Override
  public Class<?> loadClass(String name) throws ClassNotFoundException {
    // A key mapped to null, as uninstallClass can leave it, returns null and does not reach the
    // parent.
    if (_nameMap.containsKey(name)) {
      return _nameMap.get(name);
    } else {
      return super.loadClass(name);
    }
  }

  /** 卸载 **/
  public Class<?> uninstallClass(String name) {
    return uninstallClass(name, null, null);
  }

  /**
   * 卸载 <br>
   * 卸载当前的类，并用另一个类替代
   * **/
  public Class<?> uninstallClass(String name, String className) {
    return uninstallClass(name, className, null);
  }

  /**
   * 卸载 <br>
   * 卸载当前的类，并用另一个类替代
   * **/
  public Class<?> uninstallClass(String name, String className, InputStream is) {
    // Returns the previous mapping. The replacement comes from the map first, otherwise it is
    // installed from the stream, otherwise the name maps to null.
    Class<?> clz = _nameMap.get(name);
    if (StringUtil.isNull(className)) {
      _nameMap.put(name, null);
    } else {
      Class<?> tempClz = _nameMap.get(className);
      if (tempClz != null) {
        _nameMap.put(name, tempClz);
      } else {
        if (is == null) {
          _nameMap.put(name, null);
        } else {
          tempClz = this.installClass(className, is);
          _nameMap.put(name, tempClz);
        }
      }
    }
    return clz;
  }

  /** 安装 **/
  public Class<?> installClass(String name) {
    return installClass(name, null);
  }

  /** 安装 **/
  public Class<?> installClass(String name, InputStream is) {
    InputStream fis = null;
    try {
      String filePath = name.replaceAll("\\.", "/");
      if (is == null) {
        is = fis = new FileInputStream(new File(SystemUtil.getClassesPath() + filePath + ".class"));
      }
      int len = is.available();
      byte[] b = new byte[len];
      is.read(b, 0, len);
      ClassModfier cm = new ClassModfier(b);
      // Passes the slash-separated name and a fresh generated name to ClassModfier; defineClass
      // then takes the class name from the returned bytes, so each call defines a separate class.
      b = cm.modifyUTF8Constant(filePath, nextClassName());
      // 类名传null,使用修改后字节码中的类名
      Class<?> clz = super.defineClass(null, b, 0, b.length);
      _nameMap.put(name, clz);
      return clz;
    } catch (ClassFormatError e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // 只关闭这里打开的类文件
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
        }
      }
    }
    return null;
  }

  /** 卸载类,在Map中删除对应关系 **/
  public Class<?> removeClassFromThis(String name) {
    if (_nameMap.containsKey(name)) {
      Class<?> clz = _nameMap.get(name);
      _nameMap.remove(name);
      return clz;
    }
    return null;
  }

  /** 反射名字 **/
  private String nextClassName() {
    // Yields _com/tordevo/object0, object1 and so on from a static counter shared by all calls.
    return "_com/tordevo/object" + (count++);
  }

}
