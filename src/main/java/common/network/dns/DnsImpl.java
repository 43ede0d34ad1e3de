package common.network.dns;

import com.baidu.bdhttpdns.BDHttpDns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

/**
 * okhttp Dns over BDHttpDns. A host BDHttpDns has no address for is looked up by the system
 * resolver.
 */
public class DnsImpl implements Dns {
    private final BDHttpDns bdHttpDns;

    public DnsImpl(BDHttpDns bdHttpDns) {
        this.bdHttpDns = bdHttpDns;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<String> ips = bdHttpDns.syncResolve(hostname);
        if (ips == null || ips.isEmpty()) {
            return Dns.SYSTEM.lookup(hostname);
        }
        List<InetAddress> addresses = new ArrayList<>();
        for (String ip : ips) {
            addresses.add(InetAddress.getByName(ip));
        }
        return addresses;
    }
}
