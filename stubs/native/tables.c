/*
 * Stand-in for the outside engine library behind com.syririx.nine.shouxie.data.CallaLibrary's
 * native methods (libcalla.so): its small shipped tables, "key:value" tokens in UTF-8.
 */
#include "calla.h"

/* Pinyin syllable : its characters, most used first. */
const char PINYIN[] =
"a:啊阿 ai:爱哎矮 an:安按暗 ang:昂 ao:奥熬 "
"ba:吧把八爸 bai:白百败 ban:半办班 bang:帮棒 bao:包报保 bei:被北备 ben:本笨 beng:崩 bi:比必笔 "
"bian:边变便 biao:表标 bie:别 bin:宾 bing:并病冰 bo:波博 bu:不部步 "
"ca:擦 cai:才菜 can:参残 cang:藏 cao:草操 ce:测 cen:岑 ceng:层曾 cha:查茶差 chai:拆 chan:产 "
"chang:长常场 chao:超 che:车 chen:陈 cheng:成城 chi:吃池 chong:重冲 chou:抽 chu:出处 chua:欻 "
"chuai:揣 chuan:传穿 chuang:床 chui:吹 chun:春 chuo:戳 ci:次此 cong:从 cou:凑 cu:粗 cuan:窜 "
"cui:催 cun:村 cuo:错 "
"da:大打 dai:带代 dan:但单 dang:当 dao:到道 de:的得 dei:嘚 den:扽 deng:等 di:地第 dia:嗲 "
"dian:点电 diao:掉 die:爹 ding:定 diu:丢 dong:东动 dou:都 du:读 duan:段短 dui:对 dun:顿 duo:多 "
"e:饿 ei:诶 en:恩 eng:鞥 er:二而儿 "
"fa:发法 fan:饭反 fang:方 fei:飞 fen:分 feng:风 fo:佛 fou:否 fu:父 "
"ga:嘎 gai:该 gan:干 gang:刚 gao:高 ge:个哥 gei:给 gen:跟 geng:更 gong:工公 gou:够 gu:古 gua:挂 "
"guai:怪 guan:关 guang:光 gui:贵 gun:滚 guo:国过 "
"ha:哈 hai:还 han:汉 hang:航 hao:好号 he:和喝 hei:黑 hen:很 heng:横 hong:红 hou:后候 hu:湖 "
"hua:话 huai:坏 huan:欢 huang:黄 hui:会回 hun:婚 huo:火 "
"ji:机几 jia:家 jian:见间 jiang:将 jiao:叫 jie:姐 jin:今进 jing:经京 jiong:窘 jiu:就 ju:句 "
"juan:卷 jue:觉 jun:军 "
"ka:卡 kai:开 kan:看 kang:康 kao:考 ke:可 ken:肯 keng:坑 kong:空 kou:口 ku:苦 kua:夸 kuai:快 "
"kuan:宽 kuang:况 kui:亏 kun:困 kuo:扩 "
"la:拉 lai:来 lan:蓝 lang:浪 lao:老 le:了乐 lei:累 leng:冷 li:里力 lia:俩 lian:连 liang:两 "
"liao:料 lie:列 lin:林 ling:零 liu:六 long:龙 lou:楼 lu:路 luan:乱 lun:论 luo:落 lv:绿 lve:略 "
"ma:吗妈 mai:买 man:慢 mang:忙 mao:猫 me:么 mei:没美 men:们门 meng:梦 mi:米 mian:面 miao:秒 "
"mie:灭 min:民 ming:明名 miu:谬 mo:默 mou:某 mu:木 "
"na:那拿 nai:奶 nan:男南 nang:囊 nao:脑 ne:呢 nei:内 nen:嫩 neng:能 ni:你泥 nian:年 niang:娘 "
"niao:鸟 nie:捏 nin:您 ning:宁 niu:牛 nong:农 nou:耨 nu:怒 nuan:暖 nuo:诺 nv:女 nve:虐 "
"o:哦 ou:欧 "
"pa:怕 pai:派 pan:盘 pang:旁 pao:跑 pei:配 pen:盆 peng:朋 pi:皮 pian:片 piao:票 pie:撇 pin:品 "
"ping:平 po:破 pou:剖 pu:普 "
"qi:起气 qia:恰 qian:前钱 qiang:强 qiao:桥 qie:且 qin:亲 qing:请 qiong:穷 qiu:球 qu:去 quan:全 "
"que:却 qun:群 "
"ran:然 rang:让 rao:绕 re:热 ren:人 reng:仍 ri:日 rong:容 rou:肉 ru:如入 rua:挼 ruan:软 rui:瑞 "
"run:润 ruo:若 "
"sa:撒 sai:赛 san:三 sang:桑 sao:扫 se:色 sen:森 seng:僧 sha:杀 shai:晒 shan:山 shang:上 "
"shao:少 she:社 shei:谁 shen:什 sheng:生 shi:是时十 shou:手 shu:书输 shua:刷 shuai:帅 shuan:拴 "
"shuang:双 shui:水睡 shun:顺 shuo:说 si:四 song:送 sou:搜 su:素 suan:算 sui:岁 sun:孙 suo:所 "
"ta:他她它 tai:太 tan:谈 tang:糖 tao:套 te:特 teng:疼 ti:题 tian:天 tiao:条 tie:铁 ting:听 "
"tong:同 tou:头 tu:图 tuan:团 tui:退 tun:吞 tuo:脱 "
"wa:哇 wai:外 wan:完晚 wang:王 wei:为 wen:问文 weng:翁 wo:我 wu:五 "
"xi:西习喜 xia:下 xian:现先 xiang:想 xiao:小 xie:写谢 xin:心 xing:行 xiong:兄 xiu:修 xu:需 "
"xuan:选 xue:学 xun:寻 "
"ya:呀 yan:眼 yang:样 yao:要 ye:也 yi:一以 yin:因 ying:应 yo:哟 yong:用 you:有 yu:与 yuan:元 "
"yue:月 yun:云 "
"za:杂 zai:在再 zan:咱 zang:脏 zao:早 ze:则 zei:贼 zen:怎 zeng:增 zha:炸 zhai:摘 zhan:站 "
"zhang:张 zhao:找 zhe:这 zhei:这 zhen:真 zheng:正 zhi:只知 zhong:中 zhou:周 zhu:住 zhua:抓 "
"zhuai:拽 zhuan:转 zhuang:装 zhui:追 zhun:准 zhuo:桌 zi:字子 zong:总 zou:走 zu:组 zuan:钻 "
"zui:最 zun:尊 zuo:做作坐";

/* Reading : word. */
const char WORDS[] =
"ni'hao:你好 ni'hao'ma:你好吗 ni'men:你们 wo'men:我们 ta'men:他们 wo'ai'ni:我爱你 "
"zhong'guo:中国 zhong'guo'ren:中国人 zhong'wen:中文 shen'me:什么 mei'you:没有 ke'yi:可以 "
"xian'zai:现在 shi'hou:时候 zhi'dao:知道 xie'xie:谢谢 peng'you:朋友 xi'huan:喜欢 gong'zuo:工作 "
"xue'sheng:学生 xue'xi:学习 lao'shi:老师 jin'tian:今天 ming'tian:明天 bei'jing:北京 "
"shang'hai:上海 han'zi:汉字 shu'ru:输入 shu'ru'fa:输入法 shou'xie:手写 dian'nao:电脑 "
"shou'ji:手机 shi'jian:时间 wen'ti:问题 yin'wei:因为 suo'yi:所以 dan'shi:但是 ru'guo:如果 "
"yi'jing:已经 zhe'ge:这个 na'ge:那个 yi'ge:一个 da'jia:大家 dong'xi:东西 hao'de:好的 "
"zai'jian:再见 dui'bu'qi:对不起 mei'guan'xi:没关系 kuai'le:快乐 sheng'ri:生日 "
"sheng'ri'kuai'le:生日快乐 ming'zi:名字 tian'qi:天气 kai'xin:开心 zao'shang:早上 "
"wan'shang:晚上 chi'fan:吃饭 shui'jiao:睡觉 he'shui:喝水 hao'ren:好人 ren'min:人民";

/* Character : strokes, 1 horizontal 2 vertical 3 left-falling 4 dot/right-falling 5 turning.
   The stroke keyboard looks characters up by these; the simplified-Chinese recogniser ranks them. */
const char BIHUA[] =
"一:1 乙:5 二:11 十:12 人:34 入:34 八:34 儿:35 九:35 力:53 了:52 又:54 三:111 干:112 工:121 "
"土:121 大:134 下:124 上:211 小:234 口:251 山:252 千:312 川:322 个:342 子:521 女:531 也:525 "
"王:1121 天:1134 木:1234 五:1251 不:1324 中:2512 日:2511 月:3511 手:3112 水:2534 火:4334 "
"心:4544 文:4134 六:4134 方:4153 白:32511 生:31121 石:13251 田:25121 本:12341 去:12154 "
"四:25351 目:25111 们:32425 他:32525 在:132121 有:132511 这:4134454 来:1434234 我:3121534 "
"你:3235234 好:5315211 国:25112141 的:32511354 是:251112134";

/* Character : Cangjie code (a-y for the radicals 日月金木水火土竹戈十大中一弓人心手口尸廿山女田難卜). */
const char CANGJIE[] =
"日:a 月:b 金:c 木:d 水:e 火:f 土:g 竹:h 戈:i 十:j 大:k 中:l 一:m 弓:n 人:o 心:p 手:q 口:r "
"尸:s 山:u 女:v 田:w 卜:y 明:ab 林:dd 好:vnd 你:onf 我:hqi 是:amyo 的:hapi 們:oan 國:wirm "
"說:yrcru 電:mbwu 學:hbnd 愛:bbpe 個:owjr 來:doo 時:agdi 這:yymr";

/* Zhuyin syllable : pinyin syllable. */
const char ZHUYIN[] =
"ㄋㄧ:ni ㄏㄠ:hao ㄨㄛ:wo ㄇㄣ:men ㄓㄨㄥ:zhong ㄍㄨㄛ:guo ㄖㄣ:ren ㄉㄚ:da ㄕ:shi ㄉㄜ:de ㄧ:yi "
"ㄅㄨ:bu ㄗㄞ:zai ㄧㄡ:you ㄊㄚ:ta ㄓㄜ:zhe ㄌㄜ:le ㄕㄤ:shang ㄒㄧㄝ:xie ㄒㄩㄝ:xue ㄕㄥ:sheng "
"ㄌㄠ:lao ㄐㄧㄣ:jin ㄊㄧㄢ:tian ㄇㄧㄥ:ming ㄎㄜ:ke ㄕㄡ:shou ㄒㄧㄥ:xing ㄏㄜ:he ㄨㄣ:wen ㄗ:zi "
"ㄕㄨ:shu ㄖㄨ:ru ㄈㄚ:fa ㄉㄧㄢ:dian ㄋㄠ:nao ㄐㄧ:ji ㄇㄟ:mei ㄎㄞ:kai ㄒㄧㄣ:xin ㄞ:ai ㄢ:an";

/* Simplified and traditional forms, in pairs. */
const char SIMP_TRAD[] =
"们們这這个個来來时時为為说說国國会會对對学學后後过過还還没沒长長发發当當动動经經点點见見现現"
"头頭东東书書电電话話马馬车車门門问問间間爱愛汉漢语語写寫谢謝钱錢开開关關买買卖賣请請让讓认認"
"识識听聽气氣体體实實输輸机機脑腦号號记記师師难難欢歡乐樂飞飛鸟鳥龙龍鱼魚万萬与與专專业業";

/* English words, most used first. */
const char EN_WORDS[] =
"the:1 and:1 you:1 that:1 have:1 for:1 not:1 with:1 this:1 but:1 his:1 from:1 they:1 say:1 "
"her:1 she:1 will:1 one:1 all:1 would:1 there:1 their:1 what:1 out:1 about:1 who:1 get:1 "
"which:1 when:1 make:1 can:1 like:1 time:1 just:1 him:1 know:1 take:1 people:1 into:1 year:1 "
"your:1 good:1 some:1 could:1 them:1 see:1 other:1 than:1 then:1 now:1 look:1 only:1 come:1 "
"its:1 over:1 think:1 also:1 back:1 after:1 use:1 two:1 how:1 our:1 work:1 first:1 well:1 "
"way:1 even:1 new:1 want:1 because:1 any:1 these:1 give:1 day:1 most:1 hello:1 help:1 "
"hell:1 home:1 house:1 gone:1 input:1 keyboard:1 write:1 word:1 world:1 is:1 it:1 "
"in:1 on:1 of:1 to:1 go:1 he:1 we:1 me:1 my:1 no:1 yes:1 ok:1 hi:1 be:1 do:1 so:1 an:1 at:1";

/* Recognition tables: character : strokes (as for BIHUA) of traditional Chinese, Japanese,
   Korean, and of English letters (6 a closed loop). */
const char REC_ST[] =
"一:1 乙:5 二:11 十:12 人:34 八:34 三:111 大:134 口:251 山:252 中:2512 日:2511 月:3511 木:1234 "
"水:2534 火:4334 心:4544 王:1121 天:1134 田:25121 們:3225112511 這:4134251454 個:3212251251 "
"來:1343434 時:251112154 為:44513444 說:4111251251 國:25112514311 會:3412432511 學:3341343445";
const char REC_JP[] =
"く:5 し:5 つ:5 の:5 ノ:3 へ:5 い:22 こ:11 り:22 う:45 ら:45 ソ:43 ト:24 ハ:34 二:11 人:34 "
"け:212 た:3411 さ:125 き:1125 に:511 ひ:5 す:125 あ:125 お:124 か:534 日:2511 本:12341 "
"山:252 川:322 口:251 木:1234 月:3511";
const char REC_KO[] =
"ㄱ:5 ㄴ:5 ㅡ:1 ㅣ:2 ㅅ:34 ㅇ:6 ㄷ:15 ㅁ:251 ㄹ:555 ㅂ:2212 ㅈ:154 ㅏ:21 ㅓ:12 ㅗ:21 ㅜ:12 "
"이:62 아:621 가:521 나:521 다:1521 어:612 오:621 우:612 한:115215 국:5125 사:3421 요:6221";
const char REC_EN[] =
"a:62 b:26 c:5 d:62 e:5 f:51 g:65 h:25 i:24 j:54 k:234 l:2 m:5 n:5 o:6 p:26 q:62 r:25 s:5 "
"t:21 u:5 v:5 w:5 x:34 y:53 z:5";
