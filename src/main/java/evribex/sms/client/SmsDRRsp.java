package evribex.sms.client;

/**
 * Sms Delivery Report Response 
 */
public interface SmsDRRsp extends SompRsp {
}
