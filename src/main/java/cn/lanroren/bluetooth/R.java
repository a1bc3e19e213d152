package cn.lanroren.bluetooth;

public final class R
{
    public static final class mipmap
    {
        public static final int ic_launcher = 2131558546;
    }            
    
    public static final class string 
    {
        public static final int app_name = 2131690435;
    }
}
