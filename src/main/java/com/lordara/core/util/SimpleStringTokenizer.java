package com.lordara.core.util;

import com.lordara.core.INISAFECore;

/**
 * delim string 으로 토큰화 할때 delim string 이 양쪽에 붙어있어도 ""을 토큰으로 가져온다.
 * hasMoreElements(), nextToken() method 구현해 놓았고,
 * count 번째 토큰 가져가는 기능 구현해 놓음
 */


public class SimpleStringTokenizer
{
    private String delim = null;
    private int delimLen = 0;
    private String data = null;
    private int dataLen = 0;

    private int index = 0;
    private boolean end = false;


    /**
     * data and delim must not be null. delim must be non-empty: an empty delim matches at index
     * every time, so nextToken never advances.
     */
    public SimpleStringTokenizer( String data, String delim)
    {
        this.data=data;
        this.dataLen = data.length();
        this.delim = delim;
        this.delimLen = delim.length();
    }

    public String nextToken()
    {
        //delim 이 없을경우 rslt=this.data 가 되고, this.data 가 delim 을 갖지만 사이에 있어야 하기 때문에 처리가 간단
        int choose = data.indexOf( delim, index);
        //delim 이 data 의 첫글자에서 만났을경우 data=$aaa$bbb$, delim="$" 이면
        //return "" 해줘야한다.. 이렇게 해줘야 delim 으로 split 시 true 를 보장함.
        if( index == choose)
        {
            // A delimiter at the current position yields "". With "a$$b", the tokens are "a", "",
            // "b".
            index += delimLen;

            return new String("");
        }

        //일치하는 delim 이 없으면 남은 스트림을 가져와서 마무리
        if( choose == -1)
        {
            // The rest of the data is the last token, and end stops further tokens. "a$" yields
            // "a" and then "".
            String rslt = this.data.substring( index, dataLen);
            index = dataLen;
            end = true;

            return rslt;
        }
        else
        {
            String rslt = data.substring(index, choose);
            index = choose + delimLen;

            return rslt;
        }
    }

    /**
     * The given delim is used for this call only. The stored delim is unchanged.
     */
    public String nextToken( String delim)
    {
        int delimLen = delim.length();

        //delim 이 없을경우 rslt=this.data 가 되고, this.data 가 delim 을 갖지만 사이에 있어야 하기 때문에 처리가 간단
        int choose = data.indexOf( delim, index);

        //delim 이 data 의 첫글자에서 만났을경우 data=$aaa$bbb$, delim="$" 이면
        //return "" 해줘야한다.. 이렇게 해줘야 delim 으로 split 시 true 를 보장함.
        if( index == choose)
        {
            index += delimLen;

            return new String("");
        }

        if( choose == -1)
        {
            String rslt = data.substring( index, dataLen);
            index = dataLen;
            end = true;

            return rslt;
        }
        else
        {
            String rslt = data.substring( index, choose);
            index = choose + delimLen;

            return rslt;
        }
    }


    public boolean hasMoreTokens()
    {
        return !end;
    }


    public boolean hasMoreTokensX()
    {
        return !end;
    }


    public boolean hasMoreElements()
    {
        return hasMoreTokens();
    }

    /**
     * count is zero-based and counted from the start of data, not from the current position. For
     * "a$$b", count 1 gives "" and count 2 gives "b". count 3 throws.
     */
    public String hasTokenth( int count) throws Exception
    {
        int index = 0;
        int choose = -1;

        for( int i=0; i<count; i++)
        {
            choose = data.indexOf( delim, index);

            if( choose == -1)
            {
                INISAFECore.CoreLogger( INISAFECore.ERROR, "count out of bound");
                throw new Exception( "count out of bound");
            }

            index = choose + delimLen;
        }

        //choose 로 부터 delim 을 찾음.
        choose = data.indexOf( delim, index);

        //Last Token 을 찾음.
        if( choose == -1)
        {
            return data.substring( index, dataLen);
        }
        else
        {
            //$$를 만나는 경우
            if( choose == index)
            {
                return "";
            }

            return data.substring( index, choose);
        }
    }


    public String hasTokenth( int count, String delim) throws Exception
    {
        int index = 0;
        int choose = -1;
        int delimLen = delim.length();

        for( int i=0; i<count; i++)
        {
            choose = data.indexOf( delim, index);

            if( choose == -1)
            {
                INISAFECore.CoreLogger( INISAFECore.ERROR, "count out of bound");
                throw new Exception( "count out of bound");
            }

            index = choose + delimLen;
        }

        //choose 로 부터 delim 을 찾음.
        choose = data.indexOf( delim, index);

        //Last Token 을 찾음.
        if( choose == -1)
        {
            return data.substring( index, dataLen);
        }
        else
        {
            //$$를 만나는 경우
            if( choose == index)
            {
                return "";
            }

            return data.substring( index, choose);
        }
    }


    /**
     * The result is the number of delimiters plus one, so "" gives 1 and "a$" gives 2, the same
     * number of tokens nextToken returns.
     */
    public int countToken()
    {
        int index = 0;
        int choose = -1;
        int delimLen = this.delim.length();
        int count = 0;

        for(;;)
        {
            choose = this.data.indexOf( delim, index);

            if( choose == -1)
            {
                return count + 1;
            }
            else
            {
                count++;
                index = choose + delimLen;
            }
        }
    }

    public static void main( String [] args) throws Exception
    {
        // The $$ in this record is an empty field and is counted as a token.
        String x = "0181927$서울$0039$demoAdmin$20040522201207$000036$$998$에러$10149474$5070928709212614031";

        int i = 0;

        SimpleStringTokenizer sstk = new SimpleStringTokenizer( x, "$");

        while( sstk.hasMoreTokensX())
        {
            sstk.nextToken();
            i++;
        }
    }
}
