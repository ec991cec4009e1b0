package common;

public interface Response_string<String> {
    public void OnRead_response(String result);
}
