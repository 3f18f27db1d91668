/*
 * Reads weather data out of XML in two ways. parse runs a DOM parse over the embedded sample
 * document and returns a Weather object, or null if parsing throws. setWeather streams a
 * caller-supplied XML string through a pull parser and writes the current temperature and the
 * first weather type straight into two TextViews. The two methods share nothing but the class, and
 * neither keeps state between calls. setWeather updates views, so it belongs on the thread that
 * owns them.
 */
package com.pelvofen.yunshangcanting.utils;

import android.widget.TextView;

import com.pelvofen.yunshangcanting.entry.Weather;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PraseXMLUtils {
	/**
	 * Sample response kept inline: a resp root with current readings such as wendu, an environment
	 * block, a yesterday block whose tags carry a _1 suffix, five forecast weather entries each
	 * with day and night type elements, and a list of zhishu index entries.
	 */
	static String weatherXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><resp><city>长春</city><updatetime>23:20</updatetime><wendu>4</wendu><fengli><![CDATA[4级]]></fengli><shidu>23%</shidu><fengxiang>西北风</fengxiang><sunrise_1>05:04</sunrise_1><sunset_1>18:17</sunset_1><sunrise_2></sunrise_2><sunset_2></sunset_2><environment><aqi>121</aqi><pm25>27</pm25><suggest>儿童、老年人及心脏、呼吸系统疾病患者人群应减少长时间或高强度户外锻炼</suggest><quality>轻度污染</quality><MajorPollutants>颗粒物(PM10)</MajorPollutants><o3>55</o3><co>1</co><pm10>189</pm10><so2>5</so2><no2>27</no2><time>23:00:00</time></environment><yesterday><date_1>10日星期二</date_1><high_1>高温 12℃</high_1><low_1>低温 2℃</low_1><day_1><type_1>小雨</type_1><fx_1>西南风</fx_1><fl_1><![CDATA[3-4级]]></fl_1></day_1><night_1><type_1>小雨</type_1><fx_1>西风</fx_1><fl_1><![CDATA[4-5级]]></fl_1></night_1></yesterday><forecast><weather><date>11日星期三</date><high>高温 11℃</high><low>低温 2℃</low><day><type>多云</type><fengxiang>西北风</fengxiang><fengli><![CDATA[4-5级]]></fengli></day><night><type>多云</type><fengxiang>西风</fengxiang><fengli><![CDATA[3-4级]]></fengli></night></weather><weather><date>12日星期四</date><high>高温 12℃</high><low>低温 0℃</low><day><type>多云</type><fengxiang>西风</fengxiang><fengli><![CDATA[3-4级]]></fengli></day><night><type>多云</type><fengxiang>西南风</fengxiang><fengli><![CDATA[3-4级]]></fengli></night></weather><weather><date>13日星期五</date><high>高温 14℃</high><low>低温 4℃</low><day><type>小雨</type><fengxiang>西南风</fengxiang><fengli><![CDATA[3-4级]]></fengli></day><night><type>小雨</type><fengxiang>北风</fengxiang><fengli><![CDATA[3-4级]]></fengli></night></weather><weather><date>14日星期六</date><high>高温 8℃</high><low>低温 1℃</low><day><type>小雨</type><fengxiang>北风</fengxiang><fengli><![CDATA[3-4级]]></fengli></day><night><type>晴</type><fengxiang>西北风</fengxiang><fengli><![CDATA[3-4级]]></fengli></night></weather><weather><date>15日星期天</date><high>高温 12℃</high><low>低温 2℃</low><day><type>晴</type><fengxiang>西北风</fengxiang><fengli><![CDATA[3-4级]]></fengli></day><night><type>晴</type><fengxiang>西南风</fengxiang><fengli><![CDATA[4-5级]]></fengli></night></weather></forecast><zhishus><zhishu><name>晨练指数</name><value>较适宜</value><detail>早晨气象条件较适宜晨练，但风力稍大，晨练时请注意选择避风的地点，避免迎风锻炼。</detail></zhishu><zhishu><name>舒适度</name><value>较舒适</value><detail>白天天气晴好，早晚会感觉偏凉，午后舒适、宜人。</detail></zhishu><zhishu><name>穿衣指数</name><value>较冷</value><detail>建议着厚外套加毛衣等服装。年老体弱者宜着大衣、呢外套加羊毛衫。</detail></zhishu><zhishu><name>感冒指数</name><value>较易发</value><detail>天凉，昼夜温差较大，较易发生感冒，请适当增减衣服，体质较弱的朋友请注意适当防护。</detail></zhishu><zhishu><name>晾晒指数</name><value>基本适宜</value><detail>天气不错，午后温暖的阳光仍能满足你驱潮消霉杀菌的晾晒需求。</detail></zhishu><zhishu><name>旅游指数</name><value>适宜</value><detail>天气较好，温度适宜，但风稍微有点大。这样的天气适宜旅游，您可以尽情地享受大自然的无限风光。</detail></zhishu><zhishu><name>紫外线强度</name><value>最弱</value><detail>属弱紫外线辐射天气，无需特别防护。若长期在户外，建议涂擦SPF在8-12之间的防晒护肤品。</detail></zhishu><zhishu><name>洗车指数</name><value>较适宜</value><detail>较适宜洗车，未来一天无雨，风力较小，擦洗一新的汽车至少能保持一天。</detail></zhishu><zhishu><name>运动指数</name><value>较适宜</value><detail>天气较好，但考虑风力较强且气温较低，推荐您进行室内运动，若在户外运动注意防风并适当增减衣物。</detail></zhishu><zhishu><name>约会指数</name><value>较适宜</value><detail>虽然有点风，但情侣们可以放心外出，不用担心天气来调皮捣乱而影响了兴致。</detail></zhishu><zhishu><name>雨伞指数</name><value>不带伞</value><detail>天气较好，不会降水，因此您可放心出门，无须带雨伞。</detail></zhishu></zhishus></resp>";
	/**
	 * The returned object is the one constructed before parsing, and a null result means the
	 * builder or the parse threw.
	 */
	public static Weather parse(String XML) {
		// 解析内置的示例天气XML，参数未被使用
		Weather weather=new Weather();
		try {
			InputStream inputStream = new ByteArrayInputStream(weatherXml.getBytes());
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Builds the whole DOM tree in memory, so a malformed document throws here and sends
			// control to the catch below.
			Document document = builder.parse(inputStream);
			Element rootElement = document.getDocumentElement();
			rootElement.getChildNodes();
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a parser configuration error, makes the caller see null
			// instead of the constructed object.
			weather=null;
		}
		return weather;
	}
	/**
	 * result must be the full XML text, and a null result throws inside the try so both views show
	 * "--". Every wendu start tag overwrites the temperature view, so if there are several, the
	 * last one wins.
	 */
	public static void setWeather(String result,TextView wendu,TextView tianqi){
		
                        XmlPullParserFactory  factory;
						try {
							factory = XmlPullParserFactory.newInstance();
							XmlPullParser parser=factory.newPullParser();
							// Encoding to UTF-8 bytes and declaring UTF-8 to setInput keep the two
							// in agreement, so Chinese text such as the weather types decodes as
							// written.
							InputStream in=new ByteArrayInputStream(result.getBytes("UTF-8"));
							parser.setInput(in,"UTF-8");
							int eventCode =parser.getEventType();
							// 只取第一个type节点作为天气
							int no=0;
							// Walks every event until END_DOCUMENT, and only START_TAG does any
							// work. The other cases just fall through to parser.next().
							while (eventCode != XmlPullParser.END_DOCUMENT) {
				                switch (eventCode) {
				                case XmlPullParser.START_DOCUMENT:
				                    break;
				                case XmlPullParser.START_TAG:
				                    if ("wendu".equals(parser.getName())) {
										// nextText reads the element's text and leaves the parser
										// on its END_TAG, so the next() at the bottom of the loop
										// moves past the element.
										wendu.setText(parser.nextText());
									} else if ("type".equals(parser.getName())) {
										// Only the exact name type counts. In the sample the
										// yesterday block uses type_1, so the first match is the
										// day type of the first forecast entry, giving 多云, and
										// later type tags only bump the counter.
										if (no==0) {
											tianqi.setText(parser.nextText());
										}
										no++;
									}
				                    break;
				                case XmlPullParser.END_TAG:
				                    break;
				                default:
				                    break;
				                }
				                eventCode = parser.next();
				            }
						} catch (Exception e) {
							// A failure partway through can come after one view was already
							// filled, so both are reset to "--" and end up showing the same
							// placeholder.
							tianqi.setText("--");
							wendu.setText("--");
						}
	}
}
